/*
 * Binds Wkzj's title bar field to the R.id.tbar view through ButterKnife and clears it again on
 * unbind; binding fails if the layout lacks that id.
 */
package com.lordanor.wkb.library;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.TitleBar;

public class Wkzj$$ViewBinder<T extends com.lordanor.wkb.library.Wkzj> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tbar, "field 'tbar'");
    target.tbar = finder.<TitleBar>castView(view, R.id.tbar, "field 'tbar'");
  }

  @Override
  public void unbind(T target) {
    target.tbar = null;
  }
}
