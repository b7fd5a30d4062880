/*
 * Binds LivingRtcActivity's layout views into its fields and routes taps on several of them to the
 * activity's single click(View) method. bind looks up each id in source and casts it to the
 * field's type; findRequiredView throws when an id is absent, and the quoted description names the
 * field or method in that error. unbind only nulls the fields, so the click listeners stay on the
 * views.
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

public class LivingRtcActivity$$ViewBinder<T extends com.lordanor.wkb.live.LivingRtcActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run one after another, so one missing id stops bind before the later fields are set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description uses the field name rather than the id, so an error points to the Java
    // field.
    view = finder.findRequiredView(source, R.id.wkbwrapper, "field 'mWkbWrapper'");
    target.mWkbWrapper = (WkbWrapper) finder.castView(view, R.id.wkbwrapper, "field 'mWkbWrapper'");
    view = finder.findRequiredView(source, R.id.topbar, "field 'topbar'");
    target.topbar = (LiveTopToolbar) finder.castView(view, R.id.topbar, "field 'topbar'");
    view = finder.findRequiredView(source, R.id.et_msg, "field 'et_msg'");
    target.et_msg = (AppCompatEditText) finder.castView(view, R.id.et_msg, "field 'et_msg'");
    view = finder.findRequiredView(source, R.id.rv, "field 'rv'");
    target.rv = (RecyclerView) finder.castView(view, R.id.rv, "field 'rv'");
    // tv_start is both kept in a field and wired to click, so its description names both.
    view = finder.findRequiredView(source, R.id.tv_start, "field 'tv_start' and method 'click'");
    target.tv_start = (AppCompatTextView) finder.castView(view, R.id.tv_start, "field 'tv_start'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.click(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_msg, "field 'iv_msg' and method 'click'");
    target.iv_msg = (ImageView) finder.castView(view, R.id.iv_msg, "field 'iv_msg'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.click(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_chat, "field 'rl_chat'");
    target.rl_chat = (RelativeLayout) finder.castView(view, R.id.rl_chat, "field 'rl_chat'");
    view = finder.findRequiredView(source, R.id.rl_title, "field 'rl_title'");
    target.rl_title = (RelativeLayout) finder.castView(view, R.id.rl_title, "field 'rl_title'");
    view = finder.findRequiredView(source, R.id.iv_discuss_area, "field 'iv_discuss_area' and method 'click'");
    target.iv_discuss_area = (ImageView) finder.castView(view, R.id.iv_discuss_area, "field 'iv_discuss_area'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.click(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_member, "field 'tv_member'");
    target.tv_member = (AppCompatTextView) finder.castView(view, R.id.tv_member, "field 'tv_member'");
    view = finder.findRequiredView(source, R.id.ll_discuss_area, "field 'll_discuss_area'");
    // Assigned without a cast, so this field takes the view as a plain View.
    target.ll_discuss_area = view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (AppCompatTextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.countdownView, "field 'countdownView'");
    target.countdownView = (CountdownView) finder.castView(view, R.id.countdownView, "field 'countdownView'");
    view = finder.findRequiredView(source, R.id.tv_now, "field 'tv_now'");
    target.tv_now = (AppCompatTextView) finder.castView(view, R.id.tv_now, "field 'tv_now'");
    view = finder.findRequiredView(source, R.id.spot_light, "field 'spot_light'");
    target.spot_light = (SpotLight) finder.castView(view, R.id.spot_light, "field 'spot_light'");
    view = finder.findRequiredView(source, R.id.rv_rtc, "field 'rv_rtc'");
    target.rv_rtc = (RecyclerView) finder.castView(view, R.id.rv_rtc, "field 'rv_rtc'");
    view = finder.findRequiredView(source, R.id.tv_apply_rtc_num, "field 'tv_apply_rtc_num'");
    target.tv_apply_rtc_num = (AppCompatTextView) finder.castView(view, R.id.tv_apply_rtc_num, "field 'tv_apply_rtc_num'");
    view = finder.findRequiredView(source, R.id.fl_toast, "field 'fl_toast'");
    target.fl_toast = view;
    view = finder.findRequiredView(source, R.id.toast_title_tv, "field 'toast_title_tv'");
    target.toast_title_tv = (TextView) finder.castView(view, R.id.toast_title_tv, "field 'toast_title_tv'");
    view = finder.findRequiredView(source, R.id.sendFlowerView, "field 'sendFlowerView'");
    target.sendFlowerView = (LivingSendFlowerView) finder.castView(view, R.id.sendFlowerView, "field 'sendFlowerView'");
    view = finder.findRequiredView(source, R.id.camera_container, "field 'camera_container'");
    target.camera_container = (FrameLayout) finder.castView(view, R.id.camera_container, "field 'camera_container'");
    view = finder.findRequiredView(source, R.id.tv_msg, "field 'tv_msg' and method 'click'");
    target.tv_msg = (AppCompatTextView) finder.castView(view, R.id.tv_msg, "field 'tv_msg'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.click(v);
      }
    });
    // iv_back, tv_send and member only get a click listener; the activity keeps no field for them,
    // so unbind has nothing to clear for these three.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'click'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.click(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_send, "method 'click'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.click(v);
      }
    });
    view = finder.findRequiredView(source, R.id.member, "method 'click'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.click(v);
      }
    });
  }

  /**
   * Nulls every bound field so the activity no longer holds its views; code running after this,
   * such as network callbacks, has to check the fields for null.
   */
  @Override public void unbind(T target) {
    target.mWkbWrapper = null;
    target.topbar = null;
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
    target.tv_msg = null;
  }
}
