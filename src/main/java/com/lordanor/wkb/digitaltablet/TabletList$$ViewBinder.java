/*
 * Connects TabletList's three TextView fields to the views with matching ids, and fails with a
 * message naming the field if a required view is absent. The device_info view also gets a
 * debounced click listener that calls showInfo. unbind sets the fields back to null, so afterwards
 * the activity's null checks on mScanNotice see it cleared.
 */
package com.lordanor.wkb.digitaltablet;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class TabletList$$ViewBinder<T extends com.lordanor.wkb.digitaltablet.TabletList> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scan_notice, "field 'mScanNotice'");
    target.mScanNotice = finder.castView(view, R.id.scan_notice, "field 'mScanNotice'");
    view = finder.findRequiredView(source, R.id.scan_reload, "field 'mScanReload'");
    target.mScanReload = finder.castView(view, R.id.scan_reload, "field 'mScanReload'");
    view = finder.findRequiredView(source, R.id.device_info, "field 'info' and method 'showInfo'");
    target.info = finder.castView(view, R.id.device_info, "field 'info'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showInfo();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mScanNotice = null;
    target.mScanReload = null;
    target.info = null;
  }
}
