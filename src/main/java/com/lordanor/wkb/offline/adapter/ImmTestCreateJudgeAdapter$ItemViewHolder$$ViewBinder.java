/*
 * Fills the three view fields of an ImmTestCreateJudgeAdapter row holder from its inflated item
 * view, and clears them again in unbind. ButterKnife.bind in the holder's constructor reaches this
 * class and calls bind with the item view as source.
 */
package com.lordanor.wkb.offline.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

public class ImmTestCreateJudgeAdapter$ItemViewHolder$$ViewBinder<T extends ImmTestCreateJudgeAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks this id, and the quoted text names the field in
    // that error. castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.im_options, "field 'im_options'");
    target.im_options = finder.castView(view, R.id.im_options, "field 'im_options'");
    view = finder.findRequiredView(source, R.id.tv_index, "field 'tv_index'");
    target.tv_index = finder.castView(view, R.id.tv_index, "field 'tv_index'");
    view = finder.findRequiredView(source, R.id.iv_delete, "field 'iv_delete'");
    target.iv_delete = finder.castView(view, R.id.iv_delete, "field 'iv_delete'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the holder's references to the row's views.
    target.im_options = null;
    target.tv_index = null;
    target.iv_delete = null;
  }
}
