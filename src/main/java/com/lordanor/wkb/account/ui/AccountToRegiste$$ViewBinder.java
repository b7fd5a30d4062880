/*
 * Binds the registration screen's views to the activity's fields and wires its click handlers.
 * bind looks up each view by id in the source, casts it into the matching field on the target, and
 * attaches debouncing listeners that forward clicks to the target's click or privacy method.
 * unbind clears every field that bind assigned, so it should only run after bind and once the
 * views are no longer used.
 */
package com.lordanor.wkb.account.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

public class AccountToRegiste$$ViewBinder<T extends AccountToRegiste> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener is attached right after its own view
    // is found and before the variable moves on to the next id.
    View view;
    view = finder.findRequiredView(source, R.id.tb, "field 'tb'");
    target.tb = finder.castView(view, R.id.tb, "field 'tb'");
    view = finder.findRequiredView(source, R.id.rg, "field 'rg'");
    target.rg = finder.castView(view, R.id.rg, "field 'rg'");
    view = finder.findRequiredView(source, R.id.rb_tea, "field 'rb_tea'");
    target.rb_tea = finder.castView(view, R.id.rb_tea, "field 'rb_tea'");
    view = finder.findRequiredView(source, R.id.rb_stu, "field 'rb_stu'");
    target.rb_stu = finder.castView(view, R.id.rb_stu, "field 'rb_stu'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'et_name'");
    target.et_name = finder.castView(view, R.id.et_name, "field 'et_name'");
    view = finder.findRequiredView(source, R.id.et_school, "field 'et_school'");
    target.et_school = finder.castView(view, R.id.et_school, "field 'et_school'");
    // The description names both the field and the method because this one view is stored and also
    // routes clicks to click; ButterKnife uses the text in its error if the view is missing.
    view = finder.findRequiredView(source, R.id.bt_submit, "field 'bt_submit' and method 'click'");
    target.bt_submit = finder.castView(view, R.id.bt_submit, "field 'bt_submit'");
    // DebouncingOnClickListener drops extra clicks that arrive in quick succession, so one tap
    // submits the form once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_send_smscode, "field 'tv_send_smscode'");
    target.tv_send_smscode = finder.castView(view, R.id.tv_send_smscode, "field 'tv_send_smscode'");
    view = finder.findRequiredView(source, R.id.et_sms_code, "field 'et_sms_code'");
    target.et_sms_code = finder.castView(view, R.id.et_sms_code, "field 'et_sms_code'");
    view = finder.findRequiredView(source, R.id.et_passward, "field 'et_passward'");
    target.et_passward = finder.castView(view, R.id.et_passward, "field 'et_passward'");
    // The checkbox image is both a field and a privacy trigger, while the next two ids only get
    // listeners and have no field, so unbind never touches them.
    view = finder.findRequiredView(source, R.id.agree_wkb_privacy_policy_image, "field 'agree' and method 'privacy'");
    target.agree = finder.castView(view, R.id.agree_wkb_privacy_policy_image, "field 'agree'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.privacy(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.agree_wkb_privacy_policy, "method 'privacy'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.privacy(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.wkb_privacy_policy, "method 'privacy'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.privacy(p0);
        }
      });
  }

  /**
   * Only fields are nulled here; the click listeners stay on the views and still point at the
   * target.
   */
  @Override public void unbind(T target) {
    target.tb = null;
    target.rg = null;
    target.rb_tea = null;
    target.rb_stu = null;
    target.et_name = null;
    target.et_school = null;
    target.bt_submit = null;
    target.tv_send_smscode = null;
    target.et_sms_code = null;
    target.et_passward = null;
    target.agree = null;
  }
}
