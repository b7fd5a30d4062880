/*
 * Runs a quiz session through six pages in a non-scrolling pager. Page indexes follow the
 * insertion order of the fragment map: class list, member list, question list, photos, question
 * and answer. Other code moves between pages through change(), which also records the page in
 * pstn. A ServiceManager is built around a handler that parses each incoming JSON message into a
 * Msg and passes it to the member-list or question page. accept() starts the service. close(), the
 * confirmed Back dialog and onDestroy disconnect the chat and stop the service.
 */
package com.lordanor.wkb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;

import butterknife.Bind;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.entity.Answer;
import com.lordanor.wkb.entity.Member;
import com.lordanor.wkb.entity.Msg;
import com.lordanor.wkb.entity.Qstn;
import com.lordanor.wkb.entity.Question;
import com.lordanor.wkb.fragment.CAnswerFragment;
import com.lordanor.wkb.fragment.CClassListFragment;
import com.lordanor.wkb.fragment.CMemberListFragment;
import com.lordanor.wkb.fragment.CPhotoFragment;
import com.lordanor.wkb.fragment.CQuestionFragment;
import com.lordanor.wkb.fragment.CQuestionListFragment;
import com.lordanor.wkb.interf.BaseFragment;
import com.lordanor.wkb.server.ChatManager;
import com.lordanor.wkb.server.ServiceManager;
import com.lordanor.wkb.utils.JsonUtils;
import com.lordanor.wkb.view.CustomViewPager;

import java.util.LinkedHashMap;

import net.calritix.alertdialog.AlertDialog;

/**
 * 随堂检测——老师端
 */
public class ClassroomTeaching extends BaseActivity {
    @Bind(R.id.vp_class_pager)
    CustomViewPager mViewPager;

    /**
     * A LinkedHashMap keeps insertion order, so values().toArray()[i] gives the page at pager
     * index i. Both the adapter and change() rely on this.
     */
    private LinkedHashMap<String, BaseFragment> fragments;
    private ServiceManager serviceManager;
    /**
     * Last page index passed to change(). The message handler checks it for 4, the question page.
     */
    private int pstn;

    @Override
    protected int getLayoutId() {
        return R.layout.act_classroom_teaching;
    }

    @Override
    public void initView() {
        initFragments();
        initViewPager();
        mViewPager.setScrollable(false);
        Handler mConnectedHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Each message carries the sender's IP under "ip" and a JSON-encoded Msg under
                // "msg".
                Bundle bundle = message.getData();
                String ip = bundle.getString("ip");
                String json = bundle.getString("msg");
                Log.d("#####", json);
                Msg msg = JsonUtils.fromJson(json, Msg.class);
                // Message types other than the three cases are ignored, and the callback always
                // returns false.
                switch (msg.getMsgType()) {
                    case "MSG_TYPE_MEMBER":
                        // The sender's IP is bound to its user id in ChatManager before the member
                        // is added to the member list.
                        ChatManager.getChatManager().bindUser(ip, msg.getFromUserId());
                        ((CMemberListFragment) fragments.get("memberList")).connect(JsonUtils.fromJson(msg.getObject(), Member.class));

                        //连接进来的用户，如果在答题界面，则直接发送一条qstn，标识答题类型
                        if (pstn == 4) {
                            // When a member joins while the question page is shown, a Qstn with
                            // the current question's type and option count is published. This
                            // tells the newcomer what kind of answer to give.
                            Question question = ((CQuestionFragment) fragments.get("question")).getQuestion();
                            Qstn qstn = new Qstn();
                            qstn.setType(question.getType());
                            qstn.setOptionnum(question.getOptionnum());
                            Msg msg1 = new Msg("0", "MSG_TYPE_QSTN", JsonUtils.toJson(qstn));
                            ChatManager.getChatManager().publish(JsonUtils.toJson(msg1));
                        }
                        break;
                    case "MSG_TYPE_DISCONNECTED":
                        ((CMemberListFragment) fragments.get("memberList")).disconnect(JsonUtils.fromJson(msg.getObject(), Member.class));
                        break;
                    case "MSG_TYPE_ANSWER":
                        ((CQuestionFragment) fragments.get("question")).answer(msg.getFromUserId(), JsonUtils.fromJson(msg.getObject(), Answer.class));
                        break;
                }
                return false;
            }
        });
        serviceManager = new ServiceManager(mConnectedHandler);
    }

    /**
     * Moves to a page, records it, passes the data to that page and then refreshes it. E.g.
     * change(4, json) hands json to the question page.
     */
    public void change(int position, String data) {
        mViewPager.setCurrentItem(position);
        pstn = position;
        ((BaseFragment) fragments.values().toArray()[position]).setData(data);
        ((BaseFragment) fragments.values().toArray()[position]).refresh();

        // Returning to page 0, the class list, ends the session: a disconnect message is published
        // and the chat connection is dropped. The service stays registered.
        if (position == 0) {
            Msg msg = new Msg("0", "MSG_TYPE_DISCONNECTED", null);
            ChatManager.getChatManager().publish(JsonUtils.toJson(msg));
            ChatManager.getChatManager().disconnect();
        }
    }

    /**
     * Same as change(position, data) but without passing data. Here pstn is set before the page
     * moves.
     */
    public void change(int position) {
        pstn = position;
        mViewPager.setCurrentItem(position);
        ((BaseFragment) fragments.values().toArray()[position]).refresh();
        if (position == 0) {
            Msg msg = new Msg("0", "MSG_TYPE_DISCONNECTED", null);
            ChatManager.getChatManager().publish(JsonUtils.toJson(msg));
            ChatManager.getChatManager().disconnect();
        }

    }

    /**
     * Both member queries delegate to the member-list page, which holds the connected members.
     */
    public int getMemberCount() {
        return ((CMemberListFragment) fragments.get("memberList")).getMemberCount();
    }

    public String getMembers() {
        return ((CMemberListFragment) fragments.get("memberList")).getMembers();
    }

    public void accept() {
        // The isRegistered check keeps repeated calls from registering the service twice.
        if (!serviceManager.isRegistered()) serviceManager.registerService();
    }

    private void initViewPager() {
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pages come from the map in insertion order, so getCount is 6 and index 4 is the
                // question page.
                return (Fragment) fragments.values().toArray()[position];
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With six pages and a limit of 5, the pager keeps every page alive from any position.
        // Pages that the handler updates, like the member list and question page, therefore keep
        // their views while off screen.
        mViewPager.setOffscreenPageLimit(5);
    }

    private void initFragments() {
        // The order of the put calls sets the page indexes used by change() and the handler;
        // reordering them shifts every index.
        fragments = new LinkedHashMap<>();
        CClassListFragment cClassListFragment = new CClassListFragment();
        fragments.put("classList", cClassListFragment);
        CMemberListFragment cMemberListFragment = new CMemberListFragment();
        fragments.put("memberList", cMemberListFragment);
        CQuestionListFragment cQuestionListFragment = new CQuestionListFragment();
        fragments.put("questionList", cQuestionListFragment);
        CPhotoFragment cPhotoFragment = new CPhotoFragment();
        fragments.put("photos", cPhotoFragment);
        CQuestionFragment cQuestionFragment = new CQuestionFragment();
        fragments.put("question", cQuestionFragment);
        CAnswerFragment cAnswerFragment = new CAnswerFragment();
        fragments.put("answer", cAnswerFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void close() {
        // Tells peers the session is ending before dropping the connection, then stops the service
        // if it is registered and closes the activity.
        Msg msg = new Msg("0", "MSG_TYPE_DISCONNECTED", null);
        ChatManager.getChatManager().publish(JsonUtils.toJson(msg));
        ChatManager.getChatManager().disconnect();
        if (serviceManager.isRegistered()) serviceManager.unregisterService();
        finish();
    }

    @Override
    protected void onDestroy() {
        ChatManager.getChatManager().disconnect();
        // The null check covers the case where serviceManager was never created before
        // destruction.
        if (serviceManager != null && serviceManager.isRegistered()) serviceManager.unregisterService();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns true. The activity closes only through close() when the dialog is
        // confirmed, and cancelling keeps the session running.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog(this).setTitle("退出随堂检测?").addCancel().addBtn(1, "确定", new AlertDialog.BtnOnClickListener() {
                @Override
                public void onClick(AlertDialog alertDialog) {
                    close();
                }
            }).show();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
