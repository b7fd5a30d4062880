/*
 * Attaches the title bar, both password inputs and the complete button to a PasswordReset
 * instance. bind both stores bt_complete and wraps it in a debouncing listener that calls click.
 * unbind clears all four fields, but the listener stays on the button.
 */
package com.lordanor.wkb.account.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class PasswordReset$$ViewBinder<T extends com.lordanor.wkb.account.ui.PasswordReset> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb, "field 'tb'");
    target.tb = finder.castView(view, R.id.tb, "field 'tb'");
    view = finder.findRequiredView(source, R.id.et_passward, "field 'et_passward'");
    target.et_passward = finder.castView(view, R.id.et_passward, "field 'et_passward'");
    view = finder.findRequiredView(source, R.id.et_passward_ensure, "field 'et_passward_ensure'");
    target.et_passward_ensure = finder.castView(view, R.id.et_passward_ensure, "field 'et_passward_ensure'");
    // One lookup serves both the bt_complete field and the click method.
    view = finder.findRequiredView(source, R.id.bt_complete, "field 'bt_complete' and method 'click'");
    target.bt_complete = finder.castView(view, R.id.bt_complete, "field 'bt_complete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tb = null;
    target.et_passward = null;
    target.et_passward_ensure = null;
    target.bt_complete = null;
  }
}
