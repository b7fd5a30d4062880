/*
 * Attaches the title bar, password input and login button to a PasswardInput instance, and sends
 * clicks on the forgot-password text to its click method through a debouncing listener. unbind
 * clears the three fields.
 */
package com.lordanor.wkb.account.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class PasswardInput$$ViewBinder<T extends com.lordanor.wkb.account.ui.PasswardInput> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb, "field 'tb'");
    target.tb = finder.castView(view, R.id.tb, "field 'tb'");
    view = finder.findRequiredView(source, R.id.et_passward, "field 'et_passward'");
    target.et_passward = finder.castView(view, R.id.et_passward, "field 'et_passward'");
    // The login button is only stored as a field. PasswardInput sets and removes its click
    // listener itself as the password text changes.
    view = finder.findRequiredView(source, R.id.bt_login, "field 'bt_login'");
    target.bt_login = finder.castView(view, R.id.bt_login, "field 'bt_login'");
    view = finder.findRequiredView(source, R.id.tv_forget, "method 'click'");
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
    target.bt_login = null;
  }
}
