/*
 * Binds an AdsActivity's list and title bar for ButterKnife. bind looks up each required view by
 * id and casts it into the target's field. unbind clears both fields, so the activity no longer
 * holds its views.
 */
package com.lordanor.wkb.ad.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;
import com.lordanor.wkb.view.TitleBar;

public class AdsActivity$$ViewBinder<T extends AdsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv, "field 'rv'");
    target.rv = finder.castView(view, R.id.rv, "field 'rv'");
    view = finder.findRequiredView(source, R.id.tb, "field 'tb'");
    target.tb = finder.castView(view, R.id.tb, "field 'tb'");
  }

  @Override
  public void unbind(T target) {
    target.rv = null;
    target.tb = null;
  }
}
