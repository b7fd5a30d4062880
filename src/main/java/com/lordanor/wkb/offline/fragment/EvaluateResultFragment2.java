/*
 * Shows an evaluation result panel: a title built from the rule name and signed score, a praise or
 * grey banner, and a flowing grid of member tiles, each with an avatar and a name. For a praise
 * rule, once the title is laid out, a congratulation sound (when the sound type is 0) and a
 * particle effect play. After the panel is laid out, it scales in to fit 86% of the screen height,
 * and a three-second Timer is started. When the Timer fires, it sends a message to msgHandler,
 * which reports MSG_OK and the rule to the close listener. setIntent and setRule must be called
 * before onViewCreated.
 */
package com.lordanor.wkb.offline.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachRule;
import com.lordanor.wkb.offline.entity.RuleItemInfo;
import com.lordanor.wkb.offline.utils.ParticleUtil;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.CircleImageView;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.Timer;
import java.util.TimerTask;

import wkb.core2.export.Wkb;

public class EvaluateResultFragment2 extends Fragment {
    public static final String MSG_OK = "1";
    private View mBaseView;
    private OnCloseListener onCloseListener;
    /**
     * No code in this class changes this value, so the listener always receives MSG_OK.
     */
    private String msg = MSG_OK;
    private Intent       intent;
    /**
     * Runs on the looper of the thread that constructed the fragment, and closes on any message it
     * receives.
     */
    private Handler msgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            close();
            return false;
        }
    });
    private RuleItemInfo ruleItemInfo;

    private void close() {
        if (onCloseListener != null) {
            onCloseListener.onClose(msg, rule);
        }
    }

    /**
     * Builds a 150 dp square vertical tile. It holds an 80 dp circular avatar and, 6 dp below it,
     * the name in 20 sp bold white text centred across 150 dp. A null URL shows the class logo
     * drawable; otherwise Glide loads the image into the avatar asynchronously.
     */
    private View getMemberView(Context context, String name, String memberLogoUrl) {
        LinearLayout linearLayout = new LinearLayout(context);
        int width = ScreenUtils2.dpToPx(150);
        int height = ScreenUtils2.dpToPx(150);
        ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(width, height);
        linearLayout.setLayoutParams(p);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        CircleImageView circleImageView = new CircleImageView(linearLayout.getContext());
        int logoWidth = ScreenUtils2.dpToPx(80);
        int logoHeight = logoWidth;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(logoWidth, logoHeight);
        circleImageView.setLayoutParams(layoutParams);
        if (memberLogoUrl == null) {
            circleImageView.setImageResource(R.drawable.clazz_logo);
        } else {
            Glide.with(BaseApplication.context()).load(memberLogoUrl).into(circleImageView);
        }
        linearLayout.addView(circleImageView);

        TextView textView = new TextView(linearLayout.getContext());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(150), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = ScreenUtils2.dpToPx(6);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(layoutParams2);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setText(name);
        linearLayout.addView(textView);
        return linearLayout;
    }

    private void hideResult() {
        // One-shot timer: the task sends the message and then cancels the timer, ending its
        // thread. Both branches wait 3000 ms.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                msgHandler.sendEmptyMessage(0);
                timer.cancel();
            }
        };
        if (MSG_OK.equals(rule.getType())) {
            timer.schedule(task, 3000);
        } else {
            timer.schedule(task, 3000);
        }
    }

    /**
     * Clears the FlowLayout first, so calling this again replaces the tiles instead of adding
     * more. memberLogoUrl must have at least as many entries as userName, since entries are read
     * at the same index.
     */
    private void initMembers(View view, String[] userName, final String[] memberLogoUrl) {
        FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.reviewlist_members);
        flowLayout.removeAllViews();
        for (int i=0; i<userName.length; i++) {
            View memberView = getMemberView(flowLayout.getContext(), userName[i], memberLogoUrl[i]);
            flowLayout.addView(memberView);
        }
    }

    private TeachRule rule;

    /**
     * optype must be non-null, because a switch on a null String throws NullPointerException. "1"
     * titles the members as students, "2" as groups, and "3" as the whole class. Any other value
     * leaves the layout's title text unchanged.
     */
    private void initTitle(final View view, String optype) {
        final TextView title = (TextView) view.findViewById(R.id.reviewlist_title);
        String score = (MSG_OK.equals(rule.getType()) ? "+ " : "- ") + rule.getScore();
        switch (optype) {
            case "1":
                title.setText("以下同学获得 \"" + rule.getRulename() + "\" " + score);
                break;
            case "2":
                title.setText("以下小组获得 \"" + rule.getRulename() + "\" " + score);
                break;
            case "3":
                title.setText("全班获得 \"" + rule.getRulename() + "\" " + score);
                break;
            default:
                break;
        }
        ImageView reviewListBanner = (ImageView) view.findViewById(R.id.reviewlist_banner);
        reviewListBanner.setImageResource(MSG_OK.equals(rule.getType()) ? R.drawable.review_banner : R.drawable.review_banner_grey);
        if (MSG_OK.equals(rule.getType())) {
            // Posting defers the sound and particles until the title has been laid out, so the
            // particle effect can be positioned on it.
            title.post(new Runnable() {
                @Override
                public void run() {
                    if (AppContext.getSoundType() == 0) {
                        Wkb.getUIMP3Player().play(AppConfig.downloadDir + "congratulation.mp3");
                    }
                    ParticleUtil.getInstance().show(getActivity(), title);
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.frg_eva_result2, container, false);
        return mBaseView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 加载人员
        String[] userName = intent.getStringArrayExtra("userName");
        // Names and logo URLs are expected as parallel arrays under the "userName" and "logos"
        // extras.
        String[] memberLogoUrl = intent.getStringArrayExtra("logos");
        String optype = intent.getStringExtra("optype");
        // For the whole class, both arrays become a single entry; the null logo makes
        // getMemberView show the class logo drawable.
        if ("3".equals(optype)) {
            userName = new String[1];
            userName[0] = getString(R.string.whole_class);
            memberLogoUrl = new String[1];
            memberLogoUrl[0] = null;
        }
        initTitle(view, optype);
        initMembers(view, userName, memberLogoUrl);
        final LinearLayout wrap = (LinearLayout) view.findViewById(R.id.reviewlist_wrap);
        // Posting waits for layout so that wrap.getHeight() is measured. The scale fits the panel
        // to 86% of screen height: a 1080 px screen and a 600 px panel give 1080*0.86/600 ≈ 1.55,
        // used for both axes from 0 over 100 ms.
        wrap.post(new Runnable() {
            @Override
            public void run() {
                float scale = Wkb.getScreenHeight() * 0.86F / wrap.getHeight();

                AnimatorSet showWrap = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(wrap, "scaleX", 0, scale);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(wrap, "scaleY", 0, scale);
                showWrap.setDuration(100);
                showWrap.play(scaleX).with(scaleY);
                showWrap.start();
                // The close timer is started here, so the three seconds count from the first
                // layout rather than from view creation.
                hideResult();
            }
        });
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setRule(TeachRule rule) {
        this.rule = rule;
    }

    public void setRuleItemInfo(RuleItemInfo ruleItemInfo) {
        this.ruleItemInfo = ruleItemInfo;
    }

    public interface OnCloseListener {
        void onClose(String msg, TeachRule rule);
    }
}
