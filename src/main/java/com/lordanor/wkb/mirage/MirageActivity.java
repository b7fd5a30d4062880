/*
 * Pairs the students of a class with answer cards scanned by a connected device. After a short
 * delay it lists the logged-in user's classes. Picking a class fills the student list, shows a
 * placeholder status tag and, while screen sharing is active, connects to the device, whose
 * "answer" messages collect distinct card ids. Once there are at least as many cards as students,
 * one tap on the placeholder pairs them in the merge list and a further tap sends the pairs one
 * request at a time.
 */
package com.lordanor.wkb.mirage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.bean.TeachUserClazz;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TeachUserClazzDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.offline.utils.RaceUtil;
import com.zhy.view.flowlayout.FlowLayout;

import app.config.RequestSender;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class MirageActivity extends BaseActivity {
    @Bind(R.id.clazz_list)
    LinearLayout mClazz;
    @Bind(R.id.students_list)
    FlowLayout mStudent;
    @Bind(R.id.merge_list)
    FlowLayout mMerge;
    @Bind(R.id.cards_list)
    FlowLayout mCard;

    private List<TeachClazzMember> mMembers;
    /**
     * Maps each card id to itself, so a card scanned twice is counted once; it is replaced with an
     * empty map each time a class is loaded.
     */
    private Map<String, String> mScannedCards;
    /**
     * The position in mMembers of the member whose card request is in flight; it is reset to 0
     * when a run starts and when it completes.
     */
    private AtomicInteger mBindIndex;
    /**
     * True while a bind run is in progress, so taps on the placeholder cannot start a second
     * chain; it stays null until the first run.
     */
    private AtomicBoolean mBinding;

    private ViewGroup mPlaceholderCard;
    private TextView mStatusText;

    @Override
    protected int getLayoutId() {
        return R.layout.act_mirage;
    }

    @Override
    public void initView() {
        mBaseView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUserClazzes();
            }
        }, 500);
    }

    /**
     * Returns a hidden wrapper holding one styled text tag, which addWithAnimation makes visible
     * when its fade starts. A positive width is read as dp, such as 90 for student tags, while 0
     * keeps the text's own width.
     */
    private ViewGroup createTagView(Context context, String text, int width) {
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setVisibility(View.GONE);
        TextView card = new TextView(wrapper.getContext());
        card.setText(text);
        card.setTextColor(Color.parseColor("#00bb33"));
        card.setBackgroundColor(Color.parseColor("#3e331122"));
        card.setPadding(15, 2, 15, 2);
        wrapper.addView(card);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) card.getLayoutParams();// 获取布局参数
        lp.setMargins(1, 5, 0, 5);
        if (width > 0) {
            lp.width = ScreenUtils2.dpToPx(width);
        }
        lp.gravity = Gravity.LEFT;
        card.setLayoutParams(lp);
        return wrapper;
    }

    /**
     * Adds the view at once, then plays a 1000 ms slide in from 200 px to the right with a small
     * vertical bounce and a 100 ms fade. All three are delayed by index × 30 ms, so index 4 starts
     * after 120 ms.
     */
    private void addWithAnimation(final ViewGroup parent, final View view, int index) {
        parent.addView(view);
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX",
                new float[]{200, 100, 50, 25, 10, 5, 0});
        animX.setDuration(1000);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY",
                new float[]{0, 15, 20, 5, 0});
        animY.setDuration(1000);
        ObjectAnimator animA = ObjectAnimator.ofFloat(view, "alpha",
                new float[]{0.f, .4f, .6f, .8f, 1.f});
        animA.setDuration(100);
        animA.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.VISIBLE);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(animX).with(animY).with(animA).after(index * 30);
        set.start();
    }

    private void loadClazz(int clazzId) {
        mMembers = TeachClazzMemberDaoHelper.getInstance().queryByClazz(clazzId);
        mStudent.removeAllViews();
        ViewGroup child;
        int index = 0;
        for (TeachClazzMember member : mMembers) {
            child = createTagView(mStudent.getContext(), member.getUsername(), 90);
            addWithAnimation(mStudent, child, index);
            index++;
        }
        // The total-count tag is placed at index + 1, so with 3 members it waits 120 ms, one step
        // after the last student at 60 ms.
        child = createTagView(mClazz.getContext(), String.format(getString(R.string.all_num), mMembers.size()), 90);
        addWithAnimation(mStudent, child, index + 1);

        mScannedCards = new HashMap<>();
        mPlaceholderCard = createTagView(mCard.getContext(), "......", 0);
        mStatusText = (TextView) mPlaceholderCard.getChildAt(0);
        mPlaceholderCard.setVisibility(View.VISIBLE);
        mPlaceholderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pairing waits until at least one card per student has been scanned; the reset
                // message goes out before the pairs are drawn.
                if (mScannedCards.size() >= mMembers.size()) {
                    sendAutoTestReset();
                    bindCards();
                }
            }
        });
        mCard.removeAllViews();
        mCard.addView(mPlaceholderCard);

        connectDevice();
    }

    private void loadUserClazzes() {
        LoginUserBean user = BaseApplication.getLoginUserBean();
        if (!user.isLogin()) {
            return;
        }
        List<TeachUserClazz> clazzes = TeachUserClazzDaoHelper.getInstance().queryByUser(user.getUserid());
        mClazz.removeAllViews();
        ViewGroup child;
        int index = 0;
        for (final TeachUserClazz userClazz : clazzes) {
            child = createTagView(mClazz.getContext(), userClazz.getClassname() + "(" + userClazz.getClassid() + ")", 0);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a class resets the device first and clears all three lists, and
                    // then loadClazz rebuilds the students and the card area.
                    sendAutoTestReset();
                    mStudent.removeAllViews();
                    mMerge.removeAllViews();
                    mCard.removeAllViews();
                    loadClazz(userClazz.getClsid());
                }
            });
            addWithAnimation(mClazz, child, index);
            index++;
        }
    }

    private void bindCards() {
        // Cards are taken in the map's iteration order, not in scan order. The caller's size check
        // leaves next() an element for every member, and any surplus cards stay unpaired.
        Iterator iterator = mScannedCards.keySet().iterator();
        ViewGroup card;
        int index = 0;
        for (int i = 0; i < mMembers.size(); i++) {
            TeachClazzMember member = mMembers.get(i);
            member.setCardid((String) iterator.next());
            card = createTagView(mMerge.getContext(), member.getUsername() + "(" + member.getCardid() + ")", 0);
            addWithAnimation(mMerge, card, index);
            index++;
        }
        mStatusText.setText(R.string.ensure_to_bind);
        // The placeholder's listener is replaced, so from now on a tap starts sending the pairs
        // instead of drawing them again.
        mPlaceholderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBinding == null || !mBinding.get()) {
                    if (mScannedCards.size() >= mMembers.size()) {
                        // Each new run restarts from the first member, even after a run that
                        // stopped partway.
                        mBindIndex = new AtomicInteger(0);
                        bindNext();
                    }
                }
            }
        });
    }

    private void bindNext() {
        if (mBinding == null) {
            mBinding = new AtomicBoolean(true);
        } else {
            mBinding.set(true);
        }
        // This is the same as index < size: while members remain, one pair is sent; past the end,
        // the run finishes and the status reads complete.
        if (mBindIndex.get() <= mMembers.size() - 1) {
            TeachClazzMember member = mMembers.get(mBindIndex.get());
            // The requests are chained: a JSON result advances the index and sends the next
            // member, while a plain-text result or an error only clears mBinding and stops the
            // run.
            RequestSender.send("", String.valueOf(member.getUserid()), member.getCardid(), new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                @Override
                public void onResult(JSONObject result) {
                    mBindIndex.incrementAndGet();
                    bindNext();
                }

                @Override
                public void onResult(String content) {
                    mBinding.set(false);
                }

                @Override
                public void onError() {
                    mBinding.set(false);
                }
            }));
        } else {
            mBindIndex.set(0);
            mBinding.set(false);
            mStatusText.setText(getString(R.string.complete));
        }
    }

    private void sendAutoTestReset() {
        String data = ParamsUtil.getAutoTestJson(0);
        RaceUtil.getInstance().send(data);
    }

    private void connectDevice() {
        // Without an active screen share nothing connects and no card messages arrive; the share's
        // session key is used as the host to connect to.
        if (!ScreenShareManager.getInstance().isSharing()) {
            return;
        }
        String hostname = ScreenShareManager.getInstance().getSessionKey();
        RaceUtil.getInstance().setMessageListener(new RaceUtil.MessageListener() {
            @Override
            public void onConnected(boolean connected) {
                if (connected) {
                    String data = ParamsUtil.getCheckdeviceJson(new String[0]);
                    RaceUtil.getInstance().send(data);
                } else {
                    BaseApplication.showToast(getString(R.string.device_disconnected));
                }
            }

            @Override
            public void onReceived(String msg) {
                receiver(msg);
            }
        });
        RaceUtil.getInstance().connect(hostname);
    }

    private void receiver(String msg) {
        try {
            JSONObject result = new JSONObject(msg);
            // Each message needs an action string and a data object; a malformed or incomplete
            // message throws JSONException and is dropped after its trace is printed.
            String action = result.getString("action");
            JSONObject data = result.getJSONObject("data");
            switch (action) {
                case "answer":
                    String cardId = data.getString("cardid");
                    // Scanning cards A, B and then A again gives a count of 2 in the tip.
                    mScannedCards.put(cardId, cardId);
                    String tip = String.format(getString(R.string.check_device_tip), mScannedCards.keySet().size());
                    Log.d("######", tip);
                    mStatusText.setText(tip);
                    break;
                case "checkdevice":
                    // A device that reports state "1" is answered with the auto-test message built
                    // with 1, the counterpart of the reset built with 0.
                    if ("1".equals(data.getString("state"))) {
                        String json = ParamsUtil.getAutoTestJson(1);
                        RaceUtil.getInstance().send(json);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
