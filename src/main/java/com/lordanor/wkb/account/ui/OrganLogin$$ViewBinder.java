/*
 * Attaches the organisation login screen's views and click handlers to an OrganLogin instance.
 * bind looks up each id in source through the ButterKnife finder, casts it to the field's type and
 * stores it, and wraps each handler in a DebouncingOnClickListener. Three ids lead to privacy and
 * two to click, and each handler branches on the clicked view's id. unbind clears the five view
 * fields but leaves the listeners on the views.
 */
package com.lordanor.wkb.account.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class OrganLogin$$ViewBinder<T extends com.lordanor.wkb.account.ui.OrganLogin> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field or method that needs this id, so a failed lookup or cast can
    // point at it.
    view = finder.findRequiredView(source, R.id.tb, "field 'tb'");
    target.tb = finder.castView(view, R.id.tb, "field 'tb'");
    view = finder.findRequiredView(source, R.id.et_schcode, "field 'mSchcode'");
    target.mSchcode = finder.castView(view, R.id.et_schcode, "field 'mSchcode'");
    view = finder.findRequiredView(source, R.id.et_account, "field 'mUserTitle'");
    target.mUserTitle = finder.castView(view, R.id.et_account, "field 'mUserTitle'");
    view = finder.findRequiredView(source, R.id.et_passward, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.et_passward, "field 'mPassword'");
    // This image is stored in agree and is also one of the privacy click targets, so the same view
    // is looked up once for both roles.
    view = finder.findRequiredView(source, R.id.agree_wkb_privacy_policy_image, "field 'agree' and method 'privacy'");
    target.agree = finder.castView(view, R.id.agree_wkb_privacy_policy_image, "field 'agree'");
    // ButterKnife's debouncing listener drops a repeat tap that comes before the previous one has
    // been handled, so a double tap toggles the checkbox only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.privacy(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.agree_wkb_privacy_policy, "method 'privacy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.privacy(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.wkb_privacy_policy, "method 'privacy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.privacy(clicked);
      }
    });
    // The login button and the account-entry text both call click, and click picks its action from
    // the clicked view's id.
    view = finder.findRequiredView(source, R.id.bt_login, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_account, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  /**
   * Only the fields are released, and the views keep their listeners, which still point at target.
   */
  @Override public void unbind(T target) {
    target.tb = null;
    target.mSchcode = null;
    target.mUserTitle = null;
    target.mPassword = null;
    target.agree = null;
  }
}
