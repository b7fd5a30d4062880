/*
 * Connects the WebCut activity's layout to its fields and click handlers. bind looks up each view
 * by id in the source, casts it to the type of the matching field on the target, and for clickable
 * views attaches a listener that calls the target's handler method. bind must run after the layout
 * exists in the source. unbind clears the same eleven fields so the activity no longer holds its
 * views.
 */
package com.lordanor.wkb.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class WebCut$$ViewBinder<T extends WebCut> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses a required-view call, so a missing id fails at bind time with the quoted
   * field or method description in the error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_close, "field 'mClose' and method 'onClose'");
    target.mClose = finder.castView(view, R.id.web_close, "field 'mClose'");
    // The debouncing listener suppresses a further click until the current one has been handled on
    // the main thread, so a double tap cannot, for example, run onCut twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClose();
      }
    });
    view = finder.findRequiredView(source, R.id.web_back, "field 'mBack' and method 'onBack'");
    target.mBack = finder.castView(view, R.id.web_back, "field 'mBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBack();
      }
    });
    view = finder.findRequiredView(source, R.id.web_forward, "field 'mForward' and method 'onForward'");
    target.mForward = finder.castView(view, R.id.web_forward, "field 'mForward'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onForward();
      }
    });
    view = finder.findRequiredView(source, R.id.web_home, "field 'mHome' and method 'onGoHome'");
    target.mHome = finder.castView(view, R.id.web_home, "field 'mHome'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGoHome();
      }
    });
    // The address field is bound without a listener; WebCut reads its text in onRefresh and writes
    // the page URL into it.
    view = finder.findRequiredView(source, R.id.web_location, "field 'mLocation'");
    target.mLocation = finder.castView(view, R.id.web_location, "field 'mLocation'");
    // The refresh button is stored in the field mGo, while its click goes to onRefresh.
    view = finder.findRequiredView(source, R.id.web_refresh, "field 'mGo' and method 'onRefresh'");
    target.mGo = finder.castView(view, R.id.web_refresh, "field 'mGo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRefresh();
      }
    });
    view = finder.findRequiredView(source, R.id.web_addbookmark, "field 'mAdd' and method 'onAddBookmark'");
    target.mAdd = finder.castView(view, R.id.web_addbookmark, "field 'mAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddBookmark();
      }
    });
    view = finder.findRequiredView(source, R.id.web_cut, "field 'mCut' and method 'onCut'");
    target.mCut = finder.castView(view, R.id.web_cut, "field 'mCut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCut();
      }
    });
    view = finder.findRequiredView(source, R.id.web_scan, "field 'mScan' and method 'webScan'");
    target.mScan = finder.castView(view, R.id.web_scan, "field 'mScan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.webScan();
      }
    });
    // The web view and the video import button get no listener here; WebCut installs the import
    // button's listener itself in initView.
    view = finder.findRequiredView(source, R.id.web_wv, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.web_wv, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.importvideo, "field 'importVideo'");
    target.importVideo = finder.castView(view, R.id.importvideo, "field 'importVideo'");
  }

  /**
   * Nulls every bound field; WebCut's page-finished callback checks mLocation for null so that it
   * stops after this runs.
   */
  @Override public void unbind(T target) {
    target.mClose = null;
    target.mBack = null;
    target.mForward = null;
    target.mHome = null;
    target.mLocation = null;
    target.mGo = null;
    target.mAdd = null;
    target.mCut = null;
    target.mScan = null;
    target.mWebView = null;
    target.importVideo = null;
  }
}
