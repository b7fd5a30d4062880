/*
 * Binds the SMS-code login screen's five views to a SmsCodeInput by resource id and casts each to
 * its field type. Unlike the registration binder, it attaches no listeners; SmsCodeInput sets
 * those in code. unbind nulls the same five fields, which the countdown callbacks guard against.
 */
package com.lordanor.wkb.account.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.TitleBar;

public class SmsCodeInput$$ViewBinder<T extends SmsCodeInput> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb, "field 'tb'");
    target.tb = finder.castView(view, R.id.tb, "field 'tb'");
    view = finder.findRequiredView(source, R.id.tv_tips, "field 'tv_tips'");
    target.tv_tips = finder.castView(view, R.id.tv_tips, "field 'tv_tips'");
    view = finder.findRequiredView(source, R.id.tv_send_smscode, "field 'tv_send_smscode'");
    target.tv_send_smscode = finder.castView(view, R.id.tv_send_smscode, "field 'tv_send_smscode'");
    view = finder.findRequiredView(source, R.id.et_sms_code, "field 'et_sms_code'");
    target.et_sms_code = finder.castView(view, R.id.et_sms_code, "field 'et_sms_code'");
    // bt_login gets no listener here; enableLoginButton and disableLoginButton manage it.
    view = finder.findRequiredView(source, R.id.bt_login, "field 'bt_login'");
    target.bt_login = finder.castView(view, R.id.bt_login, "field 'bt_login'");
  }

  @Override
  public void unbind(T target) {
    target.tb = null;
    target.tv_tips = null;
    target.tv_send_smscode = null;
    target.et_sms_code = null;
    target.bt_login = null;
  }
}
