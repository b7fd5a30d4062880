/*
 * Wires MainAdPop's annotated members. It looks up the pager and the close button in the given
 * source, failing if either is absent, stores the pager into the target, and routes close clicks
 * to click through a listener that ignores rapid repeats.
 */
package com.lordanor.wkb.ad.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class MainAdPop$$ViewBinder<T extends MainAdPop> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp, "field 'vp'");
    target.vp = finder.castView(view, R.id.vp, "field 'vp'");
    view = finder.findRequiredView(source, R.id.iv_close, "method 'click'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.vp = null;
  }
}
