/*
 * Binds each of the six view fields of a Whiteboard to the layout view with the matching id, and
 * nulls them all again on unbind.
 */
package com.lordanor.wkb.portrait;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.portrait.view.LeftToolbar;
import com.lordanor.wkb.portrait.view.TopToolbar;
import com.lordanor.wkb.ui6.view.PageScaleInfo;
import com.lordanor.wkb.view.VerticalDrawerLayout;
import com.lordanor.wkb.view.WkbWrapper;
import com.lordanor.wkb.view.spotlight.SpotLight;

public class Whiteboard$$ViewBinder<T extends Whiteboard> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up in source as a required view and cast to the field's type; the quoted
   * text names the field in the error ButterKnife raises when the id is absent.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mMenuDrawerLayout'");
    target.mMenuDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mMenuDrawerLayout'");
    view = finder.findRequiredView(source, R.id.wkbwrapper, "field 'mWkbWrapper'");
    target.mWkbWrapper = finder.castView(view, R.id.wkbwrapper, "field 'mWkbWrapper'");
    view = finder.findRequiredView(source, R.id.top_tbar, "field 'mTopToolbar'");
    target.mTopToolbar = finder.castView(view, R.id.top_tbar, "field 'mTopToolbar'");
    view = finder.findRequiredView(source, R.id.left_tbar, "field 'mLeftToolbar'");
    target.mLeftToolbar = finder.castView(view, R.id.left_tbar, "field 'mLeftToolbar'");
    view = finder.findRequiredView(source, R.id.spot_light, "field 'spot_light'");
    target.spot_light = finder.castView(view, R.id.spot_light, "field 'spot_light'");
    view = finder.findRequiredView(source, R.id.pageinfo, "field 'mPageScaleInfo'");
    target.mPageScaleInfo = finder.castView(view, R.id.pageinfo, "field 'mPageScaleInfo'");
  }

  /**
   * Clears every field set in bind so the activity no longer holds the views; they stay null until
   * bind runs again.
   */
  @Override public void unbind(T target) {
    target.mMenuDrawerLayout = null;
    target.mWkbWrapper = null;
    target.mTopToolbar = null;
    target.mLeftToolbar = null;
    target.spot_light = null;
    target.mPageScaleInfo = null;
  }
}
