/*
 * Binds the six widgets of LiveListActivity's layout into its fields and clears them again. bind
 * must run before the activity uses any of them, and unbind leaves every field null, which is why
 * the activity's asynchronous callbacks check rv, webView and tv_duration for null first.
 */
package com.lordanor.wkb.live;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

public class LiveListActivity$$ViewBinder<T extends com.lordanor.wkb.live.LiveListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id in source and cast to the field's type; findRequiredView throws
   * when the id is absent, and the quoted text names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (AppCompatTextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
    target.iv_back = (ImageView) finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view = finder.findRequiredView(source, R.id.tv_duration, "field 'tv_duration'");
    target.tv_duration = (AppCompatTextView) finder.castView(view, R.id.tv_duration, "field 'tv_duration'");
    view = finder.findRequiredView(source, R.id.tv_live_help, "field 'tv_live_help'");
    target.tv_live_help = (AppCompatTextView) finder.castView(view, R.id.tv_live_help, "field 'tv_live_help'");
    view = finder.findRequiredView(source, R.id.rv, "field 'rv'");
    target.rv = (PullLoadMoreRecyclerView) finder.castView(view, R.id.rv, "field 'rv'");
    view = finder.findRequiredView(source, R.id.WebView, "field 'webView'");
    target.webView = (WebView) finder.castView(view, R.id.WebView, "field 'webView'");
  }

  /**
   * Only the fields need clearing because bind set no listeners.
   */
  @Override public void unbind(T target) {
    target.tv_title = null;
    target.iv_back = null;
    target.tv_duration = null;
    target.tv_live_help = null;
    target.rv = null;
    target.webView = null;
  }
}
