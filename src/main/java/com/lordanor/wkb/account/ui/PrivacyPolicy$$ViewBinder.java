/*
 * Wires the agree and disagree buttons of PrivacyPolicy to its agree and unagree methods through
 * debouncing listeners.
 */
package com.lordanor.wkb.account.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class PrivacyPolicy$$ViewBinder<T extends com.lordanor.wkb.account.ui.PrivacyPolicy> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnAgree, "method 'agree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.agree();
      }
    });
    view = finder.findRequiredView(source, R.id.btnUnagree, "method 'unagree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.unagree();
      }
    });
  }

  /**
   * No view fields are bound, so there is nothing to clear.
   */
  @Override public void unbind(T target) {
  }
}
