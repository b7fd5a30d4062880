/*
 * Binds WritingBoardList's scan notice and reload TextViews from the layout into its fields, and
 * fails if either view is missing. unbind sets both fields back to null.
 */
package com.lordanor.wkb.digitaltablet;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

public class WritingBoardList$$ViewBinder<T extends WritingBoardList>
    implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView reports the quoted field name when the id is absent. castView converts the
   * view to the field's declared type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scan_notice, "field 'mScanNotice'");
    target.mScanNotice = finder.castView(view, R.id.scan_notice, "field 'mScanNotice'");
    view = finder.findRequiredView(source, R.id.scan_reload, "field 'mScanReload'");
    target.mScanReload = finder.castView(view, R.id.scan_reload, "field 'mScanReload'");
  }

  @Override public void unbind(T target) {
    target.mScanNotice = null;
    target.mScanReload = null;
  }
}
