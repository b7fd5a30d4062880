/*
 * Wires the registration screen's layout to a SimpleRegiste instance. bind looks up each required
 * view by resource id, casts it to the field's type and stores it on the target. It then attaches
 * click listeners that forward to the target's privacy and click handlers. Three views share
 * privacy and two share click, so those handlers tell the views apart by id. unbind later nulls
 * the nine view fields, which is why the activity's countdown callbacks check tv_send_smscode for
 * null.
 */
package com.lordanor.wkb.account.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.TitleBar;

public class SimpleRegiste$$ViewBinder<T extends SimpleRegiste> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the layout; the quoted text only names
    // the field or method in that error.
    view = finder.findRequiredView(source, R.id.tb, "field 'tb'");
    target.tb = finder.castView(view, R.id.tb, "field 'tb'");
    view = finder.findRequiredView(source, R.id.tv_send_smscode, "field 'tv_send_smscode'");
    target.tv_send_smscode = finder.castView(view, R.id.tv_send_smscode, "field 'tv_send_smscode'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'et_phone'");
    target.et_phone = finder.castView(view, R.id.et_phone, "field 'et_phone'");
    view = finder.findRequiredView(source, R.id.et_sms_code, "field 'et_sms_code'");
    target.et_sms_code = finder.castView(view, R.id.et_sms_code, "field 'et_sms_code'");
    view = finder.findRequiredView(source, R.id.et_passward, "field 'et_passward'");
    target.et_passward = finder.castView(view, R.id.et_passward, "field 'et_passward'");
    view = finder.findRequiredView(source, R.id.rg, "field 'rg'");
    target.rg = finder.castView(view, R.id.rg, "field 'rg'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'et_name'");
    target.et_name = finder.castView(view, R.id.et_name, "field 'et_name'");
    view = finder.findRequiredView(source, R.id.et_school, "field 'et_school'");
    target.et_school = finder.castView(view, R.id.et_school, "field 'et_school'");
    // This single view is both stored as agree and made clickable, and the description names both
    // uses.
    view = finder.findRequiredView(source, R.id.agree_wkb_privacy_policy_image, "field 'agree' and method 'privacy'");
    target.agree = finder.castView(view, R.id.agree_wkb_privacy_policy_image, "field 'agree'");
    // DebouncingOnClickListener ignores a click that lands before the previous click has cleared
    // on the main thread, so a quick double tap toggles the agreement once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacy(p0);
      }
    });
    // These views are wired only to privacy and are not stored as fields.
    view = finder.findRequiredView(source, R.id.agree_wkb_privacy_policy, "method 'privacy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacy(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wkb_privacy_policy, "method 'privacy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacy(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_has_account, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_submit, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the listeners set in bind stay on the views and still hold
    // target.
    target.tb = null;
    target.tv_send_smscode = null;
    target.et_phone = null;
    target.et_sms_code = null;
    target.et_passward = null;
    target.rg = null;
    target.et_name = null;
    target.et_school = null;
    target.agree = null;
  }
}
