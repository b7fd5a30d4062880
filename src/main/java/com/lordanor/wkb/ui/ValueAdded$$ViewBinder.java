/*
 * Binds the ValueAdded activity's required web view field by id at bind time and clears it on
 * unbind, so the activity drops the view reference.
 */
package com.lordanor.wkb.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.ProgressWebView;

public class ValueAdded$$ViewBinder<T extends ValueAdded> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.mWebView = (ProgressWebView) finder.castView((View) finder.findRequiredView(source, R.id.webview, "field 'mWebView'"), R.id.webview, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
