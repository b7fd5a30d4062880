/*
 * Binds the view fields of LivingGuideActivity from a source by resource ID, and routes clicks on
 * seven views to the activity's single click(View) handler. bind looks up each view with
 * findRequiredView. It casts the view with castView where the field type is narrower than View.
 * For each clickable view it attaches a DebouncingOnClickListener that forwards to target.click.
 * unbind sets every field that bind assigned back to null. The activity's fields can be read only
 * after bind has run, and they are null again after unbind.
 */
package com.lordanor.wkb.live;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.iwgang.countdownview.CountdownView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.live.view.LiveTopToolbar;
import com.lordanor.wkb.live.view.LivingSendFlowerView;
import com.lordanor.wkb.view.WkbWrapper;
import com.lordanor.wkb.view.spotlight.SpotLight;

/**
 * T accepts LivingGuideActivity or a subclass. The binder writes the target's fields directly, so
 * those fields cannot be private.
 */
public class LivingGuideActivity$$ViewBinder<T extends LivingGuideActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mWkbWrapper = (WkbWrapper) finder.castView((View) finder.findRequiredView(source, R.id.wkbwrapper, "field 'mWkbWrapper'"), R.id.wkbwrapper, "field 'mWkbWrapper'");
        target.topbar = (LiveTopToolbar) finder.castView((View) finder.findRequiredView(source, R.id.topbar, "field 'topbar'"), R.id.topbar, "field 'topbar'");
        target.fl_msg = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.fl_msg, "field 'fl_msg'"), R.id.fl_msg, "field 'fl_msg'");
        View view;
        // One lookup serves both the field and the click listener, so the view variable is reused
        // for every clickable view below.
        view = (View) finder.findRequiredView(source, R.id.et_msg, "field 'et_msg' and method 'click'");
        target.et_msg = (AppCompatEditText) finder.castView(view, R.id.et_msg, "field 'et_msg'");
        // Every clickable view gets its own debouncing listener, but all of them call the same
        // target.click. That method picks the action by switching on the view's ID.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        target.rv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.rv, "field 'rv'"), R.id.rv, "field 'rv'");
        view = (View) finder.findRequiredView(source, R.id.tv_start, "field 'tv_start' and method 'click'");
        target.tv_start = (AppCompatTextView) finder.castView(view, R.id.tv_start, "field 'tv_start'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.iv_msg, "field 'iv_msg' and method 'click'");
        target.iv_msg = (ImageView) finder.castView(view, R.id.iv_msg, "field 'iv_msg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        target.rl_chat = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_chat, "field 'rl_chat'"), R.id.rl_chat, "field 'rl_chat'");
        target.rl_title = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_title, "field 'rl_title'"), R.id.rl_title, "field 'rl_title'");
        view = (View) finder.findRequiredView(source, R.id.iv_discuss_area, "field 'iv_discuss_area' and method 'click'");
        target.iv_discuss_area = (ImageView) finder.castView(view, R.id.iv_discuss_area, "field 'iv_discuss_area'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        target.tv_member = (AppCompatTextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_member, "field 'tv_member'"), R.id.tv_member, "field 'tv_member'");
        // ll_discuss_area, fl_toast and iv_back are declared as plain View, so the found view is
        // assigned without castView.
        target.ll_discuss_area = (View) finder.findRequiredView(source, R.id.ll_discuss_area, "field 'll_discuss_area'");
        target.tv_title = (AppCompatTextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'"), R.id.tv_title, "field 'tv_title'");
        target.countdownView = (CountdownView) finder.castView((View) finder.findRequiredView(source, R.id.countdownView, "field 'countdownView'"), R.id.countdownView, "field 'countdownView'");
        target.tv_now = (AppCompatTextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_now, "field 'tv_now'"), R.id.tv_now, "field 'tv_now'");
        target.spot_light = (SpotLight) finder.castView((View) finder.findRequiredView(source, R.id.spot_light, "field 'spot_light'"), R.id.spot_light, "field 'spot_light'");
        target.rv_rtc = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.rv_rtc, "field 'rv_rtc'"), R.id.rv_rtc, "field 'rv_rtc'");
        target.tv_apply_rtc_num = (AppCompatTextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_apply_rtc_num, "field 'tv_apply_rtc_num'"), R.id.tv_apply_rtc_num, "field 'tv_apply_rtc_num'");
        target.fl_toast = (View) finder.findRequiredView(source, R.id.fl_toast, "field 'fl_toast'");
        target.toast_title_tv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.toast_title_tv, "field 'toast_title_tv'"), R.id.toast_title_tv, "field 'toast_title_tv'");
        target.sendFlowerView = (LivingSendFlowerView) finder.castView((View) finder.findRequiredView(source, R.id.sendFlowerView, "field 'sendFlowerView'"), R.id.sendFlowerView, "field 'sendFlowerView'");
        target.camera_container = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.camera_container, "field 'camera_container'"), R.id.camera_container, "field 'camera_container'");
        view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'click'");
        target.iv_back = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        // tv_send and member have no field in the activity. They are looked up only to attach the
        // listener, so unbind has nothing to clear for them.
        view = (View) finder.findRequiredView(source, R.id.tv_send, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.member, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mWkbWrapper = null;
        target.topbar = null;
        target.fl_msg = null;
        target.et_msg = null;
        target.rv = null;
        target.tv_start = null;
        target.iv_msg = null;
        target.rl_chat = null;
        target.rl_title = null;
        target.iv_discuss_area = null;
        target.tv_member = null;
        target.ll_discuss_area = null;
        target.tv_title = null;
        target.countdownView = null;
        target.tv_now = null;
        target.spot_light = null;
        target.rv_rtc = null;
        target.tv_apply_rtc_num = null;
        target.fl_toast = null;
        target.toast_title_tv = null;
        target.sendFlowerView = null;
        target.camera_container = null;
        target.iv_back = null;
    }
}
