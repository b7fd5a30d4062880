/*
 * Binds the phone-verification screen's title bar, resend label, phone field and code field to the
 * activity. It also routes debounced clicks on the next button to click without storing that
 * button in a field. unbind nulls the four bound fields, and the button's listener stays attached.
 */
package com.lordanor.wkb.account.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

public class ForgetPasswordVerifyPhone$$ViewBinder<T extends ForgetPasswordVerifyPhone> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb, "field 'tb'");
    target.tb = finder.castView(view, R.id.tb, "field 'tb'");
    view = finder.findRequiredView(source, R.id.tv_send_smscode, "field 'tv_send_smscode'");
    target.tv_send_smscode = finder.castView(view, R.id.tv_send_smscode, "field 'tv_send_smscode'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'et_phone'");
    target.et_phone = finder.castView(view, R.id.et_phone, "field 'et_phone'");
    view = finder.findRequiredView(source, R.id.et_sms_code, "field 'et_sms_code'");
    target.et_sms_code = finder.castView(view, R.id.et_sms_code, "field 'et_sms_code'");
    // The next button gets only a listener, so the description names just the method and unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.bt_next, "method 'click'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.click(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.tb = null;
    target.tv_send_smscode = null;
    target.et_phone = null;
    target.et_sms_code = null;
  }
}
