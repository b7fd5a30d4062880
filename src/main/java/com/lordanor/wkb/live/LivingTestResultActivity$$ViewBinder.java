/*
 * Binds the result activity's RecyclerView and title bar from source into target's rv and tbr
 * fields, failing if either id is missing. unbind sets both fields back to null.
 */
package com.lordanor.wkb.live;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.TitleBar;

public class LivingTestResultActivity$$ViewBinder<T extends LivingTestResultActivity>
    implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv, "field 'rv'");
    target.rv = finder.castView(view, R.id.rv, "field 'rv'");
    view = finder.findRequiredView(source, R.id.tbr, "field 'tbr'");
    target.tbr = finder.castView(view, R.id.tbr, "field 'tbr'");
  }

  @Override public void unbind(T target) {
    target.rv = null;
    target.tbr = null;
  }
}
