/*
 * Shows a popup panel of members, each a logo above a name, built from arrays passed in intent
 * extras, under a title picked by a function id. initView reads the extras and calls initTitle,
 * initMembers and initClose. It then posts work that runs once the panel is laid out: scaling the
 * panel up, optionally playing a firework sound, and showing a particle effect. When autoHide is
 * on, a Timer sends a message to closeHandler after 4 seconds, so close runs on the handler's
 * thread and not the timer's. The close button cancels the timer before closing, and onDestroy
 * cancels it and clears the handler's queue.
 */
package com.lordanor.wkb.offline.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.RandomUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.offline.utils.ParticleUtil;
import com.lordanor.wkb.view.CircleImageView;
import com.zhy.view.flowlayout.FlowLayout;

import app.payment.MatrixAnimation;

import java.util.Timer;
import java.util.TimerTask;

import net.calritix.button.CustomButton;

import wkb.core2.export.Wkb;

public class Namelist extends BaseActivity {

    /**
     * Set only when autoHide is true, and reset to null once cancelled; the close button and
     * onDestroy both check for null before cancelling.
     */
    private Timer timer;
    // 隐藏namelist
    private Handler closeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The TimerTask runs on the Timer's own thread, so it only sends a message, and the
            // activity is finished here on the thread whose looper this handler was created with.
            close();
            return false;
        }
    });
    /**
     * Path of the firework sound picked in the posted runnable; it is rewritten on each play.
     */
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.act_namelist;
    }

    @Override
    public void initView() {
        final Intent intent = getIntent();
        // The default of 0 matches none of the ids that initTitle checks, so the title keeps the
        // layout's text.
        int funcId = intent.getIntExtra("funcid", 0);
        // The length of ids sets how many member cells are built, so names and logos must be at
        // least as long; a shorter array throws ArrayIndexOutOfBoundsException and a null ids
        // throws NullPointerException in initMembers.
        int[] ids = intent.getIntArrayExtra("id");
        String[] names = intent.getStringArrayExtra("name");
        String[] logos = intent.getStringArrayExtra("logo");
        // Defaults to true, so a caller that passes nothing gets the 4-second auto close.
        boolean autoHide = intent.getBooleanExtra("autoHide", true);
        final boolean showParticle = intent.getBooleanExtra("showParticle", false);
        initTitle(funcId);
        initMembers(ids, names, logos);
        initClose(autoHide);
        final LinearLayout wrap = (LinearLayout) findViewById(R.id.namelist_wrap);
        // Posting defers this work until after the pending layout pass, so wrap.getHeight() is the
        // measured height and not 0.
        mBaseView.post(new Runnable() {
            @Override
            public void run() {

                float panelHeight = wrap.getHeight();
                // Scale that makes the panel 86% of the screen height. For example, a 1080 px
                // screen and a 540 px panel give scale = 1.72.
                float scale = Wkb.getScreenHeight() * 0.86f / panelHeight;
                AnimatorSet set = new AnimatorSet();
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(wrap, "scaleX", 0, scale);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(wrap, "scaleY", 0, scale);
                // Both axes grow together from 0 to scale in 100 ms, so the panel keeps its aspect
                // ratio.
                set.setDuration(100);
                set.play(animator1).with(animator2);
                set.start();
                int soundtype = AppContext.getSoundType();
                // Sound plays only when particles were asked for and the sound type is 0.
                if (showParticle && soundtype == 0) {
                    // Values 1 to 4 each pick one of four firework files, and any other value
                    // falls back to fireworks1.mp3.
                    int i = RandomUtils.randomInt(1, 4);
                    Log.i("####", i + "");
                    if (i == 1) {
                        url = AppConfig.downloadDir + "fireworks.mp3";
                    } else if (i == 2) {
                        url = AppConfig.downloadDir + "fireworks1.mp3";
                    } else if (i == 3) {
                        url = AppConfig.downloadDir + "fireworks2.mp3";
                    } else if (i == 4) {
                        url = AppConfig.downloadDir + "fireworks3.mp3";
                    } else {
                        url = AppConfig.downloadDir + "fireworks1.mp3";
                    }
                    Wkb.getUIMP3Player().play(url);
                }
                // Runs on every open, whatever showParticle is, anchored on the particle_anchor
                // view.
                ParticleUtil.getInstance().show(Namelist.this, findViewById(R.id.particle_anchor));
            }
        });

    }


    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops a close message the timer may already have sent but not yet delivered, so close is
        // not called after destruction.
        closeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // 关闭页面
    private void close() {
        // RESULT_OK is set on both the timer path and the close button path; the tv_colse listener
        // calls finish without it, so that path leaves the result at the default RESULT_CANCELED.
        setResult(Activity.RESULT_OK);
        finish();
    }

    // 建立一个成员view
    private View getMemberView(Context ctx, String name, String logo) {
        // Each cell is 150 by 150 dp and vertical, with an 80 dp circular logo over a bold 20 sp
        // centered name, 6 dp below it.
        LinearLayout ret = new LinearLayout(ctx);
        // 计算w,h
        int w = ScreenUtils2.dpToPx(150);
        int h = ScreenUtils2.dpToPx(150);
        ViewGroup.MarginLayoutParams rlp = new ViewGroup.MarginLayoutParams(w, h);
        ret.setLayoutParams(rlp);
        ret.setOrientation(LinearLayout.VERTICAL);
        ret.setGravity(Gravity.CENTER);
        // logo
        CircleImageView iv = new CircleImageView(ret.getContext());
        int logoSize = ScreenUtils2.dpToPx(80);
        iv.setLayoutParams(new LinearLayout.LayoutParams(logoSize, logoSize));
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.group_logo);
        // The request is bound to the application context rather than this activity, and
        // group_logo is shown while the image loads.
        RequestBuilder<Drawable> rb = Glide.with(BaseApplication.context()).load(logo);
        rb.apply(options);
        rb.into(iv);
        ret.addView(iv);
        // name
        TextView tv = new TextView(ret.getContext());
        w = ScreenUtils2.dpToPx(150);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.topMargin = ScreenUtils2.dpToPx(6);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(tlp);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(name);
        ret.addView(tv);
        return ret;
    }


    // 初始化标题，主要是动画
    private void initTitle(int funcId) {
        TextView tv = (TextView) findViewById(R.id.namelist_title);
        // The three ids are distinct, so at most one text is set; any other funcId leaves the
        // title unchanged.
        if (65521 == funcId) {
            tv.setText(R.string.select_member_tip);
        }
        if (65524 == funcId) {
            tv.setText(R.string.select_group_tip);
        }
        if (65523 == funcId) {
            tv.setText(R.string.race_member_tip);
        }
        MatrixAnimation rotation = new MatrixAnimation();
        Matrix matrix = new Matrix();
        // A single -8 degree rotation tilts the title slightly counterclockwise through
        // MatrixAnimation.
        matrix.postRotate(-8);
        rotation.appendMatrix(matrix);
        tv.setAnimation(rotation);
        final TextView tv_colse = (TextView) findViewById(R.id.tv_colse);
        tv_colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without cancelling the timer; onDestroy cancels it and removes any
                // queued close message.
                finish();
            }
        });
    }

    // 初始化关闭按钮
    private void initClose(boolean autoHide) {
        // 几秒后自动关闭
        if (autoHide) {
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    closeHandler.sendEmptyMessage(0);
                }
            };
            // One-shot task: it fires once, 4000 ms after scheduling.
            timer.schedule(timerTask, 4000);
        }

        CustomButton btn = (CustomButton) findViewById(R.id.namelist_close);
        // 关闭按钮，取消自动关闭
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                close();
            }
        });
    }

    // 成员们
    private void initMembers(int[] ids, String[] names, String[] logos) {
        FlowLayout fl = (FlowLayout) findViewById(R.id.namelist_members);
        // Clearing first keeps a repeated call from adding the same members twice.
        fl.removeAllViews();
        for (int i = 0; i < ids.length; i++) {
            View v = getMemberView(fl.getContext(), names[i], logos[i]);
            fl.addView(v);
        }
    }

}
