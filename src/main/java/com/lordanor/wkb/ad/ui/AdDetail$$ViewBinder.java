/*
 * Binds an AdDetail screen's title bar and web view for ButterKnife. bind looks up each required
 * view by id in the source and casts it into the target's field. unbind sets both fields back to
 * null, so the activity no longer holds its views.
 */
package com.lordanor.wkb.ad.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.ProgressWebView;
import com.lordanor.wkb.view.TitleBar;

public class AdDetail$$ViewBinder<T extends AdDetail> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb, "field 'tb'");
    target.tb = finder.castView(view, R.id.tb, "field 'tb'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
  }

  @Override
  public void unbind(T target) {
    target.tb = null;
    target.webview = null;
  }
}
