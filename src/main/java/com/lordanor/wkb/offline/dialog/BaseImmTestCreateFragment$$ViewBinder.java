/*
 * ButterKnife binder that finds the view with id rv in the given source, casts it to RecyclerView
 * and stores it in the target's rv field; unbind sets that field back to null.
 */
package com.lordanor.wkb.offline.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

public class BaseImmTestCreateFragment$$ViewBinder<T extends BaseImmTestCreateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv, "field 'rv'");
    target.rv = (RecyclerView) finder.castView(view, R.id.rv, "field 'rv'");
  }

  @Override
  public void unbind(T target) {
    target.rv = null;
  }
}
