/*
 * Shows one-at-a-time tutorial guide bubbles anchored to views of a live-class screen, using the
 * guideview GuideBuilder with a GuideBottomComponent or a GuideRightComponent as the bubble. Each
 * guide is keyed by a group and sort pair, which picks its title and description in getDesc and
 * identifies it in the list of tracked guides. Every show call first dismisses and forgets all
 * tracked guides, builds the new guide, records it and then shows it. The bubble's continue button
 * later finds the guide by its key, removes it from the list and dismisses it, while destroy
 * clears the list and drops the Activity.
 */
package com.lordanor.wkb.live.guide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GuideHelper {

    /**
     * Sort ids used with GROUP_TOP; getDesc only matches a sort inside the switch of its own
     * group.
     */
    public static final int TOP_BACK = 2;
    public static final int TOP_START_LIVE = 4;
    public static final int TOP_END_LIVE = 3;
    public static final int GROUP_MEMBER = 20;
    public static final int MEMBER_APPLY = 21;
    public static final int MEMBER_VIDEO_CONNECTED = 22;
    public static final int MEMBER_AUDIO_CONNECTED = 23;
    public static final int MEMBER_VIDEO_ONLINE = 24;
    public static final int MEMBER_AUDIO_ONLINE = 25;
    public static final int MEMBER_OFFLINE = 26;
    public static final int MEMBER_VIDEO_STOP = 27;

    /**
     * Group ids; with a sort id they form the key stored in GuideBean and matched by findGuide.
     */
    public static final int GROUP_CHAT = 50;
    public static final int CHAT_SLIENCE = 51;
    public static final int CHAT_SEND_MSG = 52;
    public static final int GROUP_TOP = 0;

    /**
     * Kept until destroy sets it to null; used for the status bar height, for building components
     * and for Guide.show.
     */
    private Activity activity;
    /**
     * Guides shown through this helper; each show method empties it through hideAll before adding
     * its new guide, so it holds one entry right after a show.
     */
    private List<GuideBean> list;
    /**
     * Read only when a guide is built, so a change affects later guides and not one already on
     * screen.
     */
    private boolean maskClickable = false;

    public GuideHelper(Activity activity) {
        this.activity = activity;
        list = new ArrayList<>();
    }

    /**
     * Returns the first tracked guide whose group and sort both match and removes that entry, so a
     * later hideAll will not dismiss it again; returns null when nothing matches, for example
     * after hideAll already ran.
     */
    private Guide findGuide(int group, int sort) {
        Iterator<GuideBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            GuideBean bean = iterator.next();
            if (group == bean.getGroup() && sort == bean.getSort()) {
                iterator.remove();
                return bean.getGuide();
            }
        }
        return null;
    }

    /**
     * Returns the title at index 0 and the description at index 1; any group or sort the switches
     * do not handle, and MEMBER_OFFLINE, yields two empty strings rather than null.
     */
    private String[] getDesc(int group, int sort) {
        String[] tip = new String[2];
        tip[0] = "";
        tip[1] = "";
        switch (group) {
            case GROUP_TOP:
                switch (sort) {
                    case TOP_START_LIVE:
                        tip[0] = "【开始直播】";
                        tip[1] = "模拟开始开始直播,开始后,会进行直播计时,同时学生可以观看到白板界面听到老师的讲课声音";
                        break;
                    case TOP_BACK:
                        tip[0] = "【返回列表】";
                        tip[1] = "真实直播中,返回后,还可以再次进入直播间";
                        break;
                    case TOP_END_LIVE:
                        tip[0] = "【结束直播】";
                        tip[1] = "直播过程中,点击此按钮,就正式结束直播了";
                        break;
                }
                break;
            case GROUP_MEMBER:
                switch (sort) {
                    case MEMBER_APPLY:
                        tip[0] = "【举手发言】";
                        tip[1] = "模拟学生举手申请发言,老师点击后即可与学生接通视频或语音互动";
                        break;
                    case MEMBER_VIDEO_CONNECTED:
                        tip[0] = "【视频互动】";
                        tip[1] = "模拟老师与学生接通视频互动的场景";
                        break;
                    case MEMBER_AUDIO_CONNECTED:
                        tip[0] = "【语音互动】";
                        tip[1] = "模拟老师与学生接通语音互动场景,点击后即可挂断";
                        break;
                    case MEMBER_OFFLINE:
                        tip[0] = "";
                        tip[1] = "";
                        break;
                    case MEMBER_VIDEO_ONLINE:
                        tip[0] = "【主动连视频】";
                        tip[1] = "模拟主动连接学生进行视频互动,学生无需操作,自动连接";
                        break;
                    case MEMBER_AUDIO_ONLINE:
                        tip[0] = "【主动连语音】";
                        tip[1] = "模拟主动连接学生进行语音互动,学生无需操作,自动连接";
                        break;
                    case MEMBER_VIDEO_STOP:
                        tip[0] = "【挂断视频】";
                        tip[1] = "模拟点击后,可以挂断与学生正在进行的视频互动";
                        break;
                }
                break;
            case GROUP_CHAT:
                switch (sort) {
                    case CHAT_SEND_MSG:
                        tip[0] = "【文字交流】";
                        tip[1] = "老师在上课中也可以在输入框输入文字与学生交流";
                        break;
                    case CHAT_SLIENCE:
                        tip[0] = "【禁言功能】";
                        tip[1] = "可以禁止所有学生在上课过程中进行文字发言";
                        break;
                }
                break;
        }
        return tip;
    }

    /**
     * A second call only sets activity to null again, because list is already null and the check
     * skips it.
     */
    public void destroy() {
        if (list != null) {
            list.clear();
            list = null;
        }
        activity = null;
    }

    /**
     * Each entry is removed before its guide is dismissed, so the list is empty when the loop
     * ends.
     */
    public void hideAll() {
        Iterator<GuideBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            GuideBean bean = iterator.next();
            iterator.remove();
            bean.getGuide().dismiss();
        }
    }

    public void setMaskClickable(boolean maskClickable) {
        this.maskClickable = maskClickable;
    }

    /**
     * Uses Gravity.TOP and passes no ensure or continue listener.
     */
    public void showBottomGuide(final int group, final int sort, View anchor) {
        showBottomGuide(group, sort, anchor, Gravity.TOP, null, null);
    }

    public void showBottomGuide(final int group, final int sort, View anchor, int gravity,
                                View.OnClickListener ensureClickListener,
                                View.OnClickListener continueClickListener) {
        // Dismisses any guide still showing, so only the new guide is tracked afterwards.
        hideAll();
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(anchor);
        builder.setAlpha(0);
        builder.setOverlayTarget(false);
        builder.setHighTargetCorner(0);
        builder.setOutsideTouchable(maskClickable);
        // The highlight is moved up and the component moved down by the same status bar height
        // from ScreenUtils.
        builder.setHighlightOffsetY(-ScreenUtils.getStatusBarHeight(activity));
        builder.setComponentOffsetY(ScreenUtils.getStatusBarHeight(activity));
        builder.setEnterAnimation(false);
        // With auto dismiss off, the guide closes only through the component's continue click or
        // through hideAll.
        builder.setAutoDismiss(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {

            }
        });
        // The caller's continue listener runs first and this guide is dismissed by key afterwards;
        // if that listener shows another guide, its hideAll has already dismissed and removed this
        // one, so findGuide returns null and no second dismiss happens.
        GuideBottomComponent component = new GuideBottomComponent(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (continueClickListener != null) continueClickListener.onClick(v);
                Guide find = findGuide(group, sort);
                if (find != null) find.dismiss();
            }
        }, anchor.getMeasuredWidth() / 2, getDesc(group, sort)[0], getDesc(group, sort)[1], gravity);
        component.setEnsureClickListener(ensureClickListener);
        builder.addComponent(component);
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(true);
        // Recorded before show so the continue click can find this guide by its key.
        list.add(new GuideBean(guide, group, sort));
        guide.show(activity);
    }

    /**
     * Passes 32 and 0, the same values GuideRightComponent's short constructor uses.
     */
    public void showRightGuide(final int group, final int sort, View anchor) {
        showRightGuide(group, sort, anchor, 32, 0);
    }

    public void showRightGuide(final int group, final int sort, View anchor, int gravity, int yOffest) {
        hideAll();
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(anchor);
        builder.setAlpha(0);
        builder.setOverlayTarget(false);
        builder.setHighTargetCorner(0);
        builder.setOutsideTouchable(maskClickable);
        builder.setHighlightOffsetY(-ScreenUtils.getStatusBarHeight(activity));
        builder.setComponentOffsetY(ScreenUtils.getStatusBarHeight(activity));
        builder.setEnterAnimation(false);
        builder.setAutoDismiss(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {

            }
        });
        // Here the continue click only dismisses the guide; half the anchor's measured height
        // becomes the component's yLayoutMoveLeftOffSet, which sets the arrow position.
        builder.addComponent(new GuideRightComponent(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Guide find = findGuide(group, sort);
                if (find != null) find.dismiss();
            }
        }, anchor.getMeasuredHeight() / 2, getDesc(group, sort)[0], getDesc(group, sort)[1], gravity, yOffest));
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(true);
        list.add(new GuideBean(guide, group, sort));
        guide.show(activity);
    }

    /**
     * Pairs a built Guide with its group and sort so findGuide can match and remove it.
     */
    static class GuideBean {
        private Guide guide;
        private int group;
        private int sort;

        public GuideBean(Guide guide, int group, int sort) {
            this.guide = guide;
            this.group = group;
            this.sort = sort;
        }

        public int getGroup() {
            return group;
        }

        public Guide getGuide() {
            return guide;
        }

        public int getSort() {
            return sort;
        }

        public void setGroup(int group) {
            this.group = group;
        }

        public void setGuide(Guide guide) {
            this.guide = guide;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }
}
