/*
 * Connects a ThirdPartyLogin screen to its layout. bind looks up nine required views by id and
 * casts each into the matching field of the target. It also attaches click listeners to seven more
 * views, and all seven forward to the target's single onClick(View) method. unbind clears those
 * nine fields but leaves the listeners on the views. The description strings name the target
 * member and are used to describe it when a required lookup fails.
 */
package com.lordanor.wkb.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class ThirdPartyLogin$$ViewBinder<T extends ThirdPartyLogin> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout without one of these ids fails here instead of leaving
    // a null field; castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.username, "field 'username'");
    target.username = finder.castView(view, R.id.username, "field 'username'");
    view = finder.findRequiredView(source, R.id.schname, "field 'schname'");
    target.schname = finder.castView(view, R.id.schname, "field 'schname'");
    view = finder.findRequiredView(source, R.id.usertitle, "field 'usertitle'");
    target.usertitle = finder.castView(view, R.id.usertitle, "field 'usertitle'");
    // The view id is password but the field is pwdTxt, and the description string uses the field
    // name.
    view = finder.findRequiredView(source, R.id.password, "field 'pwdTxt'");
    target.pwdTxt = finder.castView(view, R.id.password, "field 'pwdTxt'");
    view = finder.findRequiredView(source, R.id.ll_tab_btn, "field 'll_tab_btn'");
    target.ll_tab_btn = finder.castView(view, R.id.ll_tab_btn, "field 'll_tab_btn'");
    view = finder.findRequiredView(source, R.id.ll_third_party_reg, "field 'll_third_party_reg'");
    target.ll_third_party_reg = finder.castView(view, R.id.ll_third_party_reg, "field 'll_third_party_reg'");
    view = finder.findRequiredView(source, R.id.ll_third_party_bind, "field 'll_third_party_bind'");
    target.ll_third_party_bind = finder.castView(view, R.id.ll_third_party_bind, "field 'll_third_party_bind'");
    view = finder.findRequiredView(source, R.id.iv_third_party_usericon, "field 'iv_third_party_usericon'");
    target.iv_third_party_usericon = finder.castView(view, R.id.iv_third_party_usericon, "field 'iv_third_party_usericon'");
    view = finder.findRequiredView(source, R.id.tv_third_party_username, "field 'tv_third_party_username'");
    target.tv_third_party_username = finder.castView(view, R.id.tv_third_party_username, "field 'tv_third_party_username'");
    // The seven click targets are not stored in fields and are reached only through their
    // listeners. Each listener calls the same onClick, which tells the views apart by id.
    view = finder.findRequiredView(source, R.id.btn_tab_reg, "method 'onClick'");
    // DebouncingOnClickListener suppresses clicks that arrive in quick succession before it calls
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_tab_bind, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_hint_toreg, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_hint_tobind, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_reg_1, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_reg_2, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_bind, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the nine view fields are cleared; the click listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.username = null;
    target.schname = null;
    target.usertitle = null;
    target.pwdTxt = null;
    target.ll_tab_btn = null;
    target.ll_third_party_reg = null;
    target.ll_third_party_bind = null;
    target.iv_third_party_usericon = null;
    target.tv_third_party_username = null;
  }
}
