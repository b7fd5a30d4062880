/*
 * Binds the verify-phone screen's views into the activity's fields and routes two clicks to its
 * click method. bind looks up each view by id on the given source and casts it to the field's
 * type. It also installs debounced listeners that forward taps to target.click, which then
 * branches on the view id. unbind clears the same six fields, so the countdown callbacks in the
 * activity, which check for null, stop touching a released view.
 */
package com.lordanor.wkb.account.base;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class BaseVerifyPhoneActivity$$ViewBinder<T extends BaseVerifyPhoneActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent from the
        // layout, so a missing view shows up at bind time rather than later as a null field.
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
        // This view gets both a field and a click listener, which is why the description names the
        // field and the method.
        view = finder.findRequiredView(source, R.id.tv_has_account, "field 'tv_has_account' and method 'click'");
        target.tv_has_account = finder.castView(view, R.id.tv_has_account, "field 'tv_has_account'");
        // The debouncing base class drops repeat taps that arrive before the first one is handled,
        // so one press cannot trigger click twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.click(clicked);
            }
        });
        // The next button is bound only for its click and has no field, so unbind has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.bt_next, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.click(clicked);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.tb = null;
        target.tv_send_smscode = null;
        target.et_phone = null;
        target.et_sms_code = null;
        target.et_passward = null;
        target.tv_has_account = null;
    }
}
