/*
 * Connects the five view fields of an ImmTestCreateMutilChooseAdapter row holder to views found by
 * id in the item view, and releases them in unbind. ButterKnife.bind in the holder's constructor
 * leads here.
 */
package com.lordanor.wkb.offline.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

public class ImmTestCreateMutilChooseAdapter$ItemViewHolder$$ViewBinder<T extends ImmTestCreateMutilChooseAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // A missing id makes findRequiredView throw, with the quoted string naming the field. castView
    // matches the field's declared type.
    view = finder.findRequiredView(source, R.id.im_options, "field 'im_options'");
    target.im_options = finder.castView(view, R.id.im_options, "field 'im_options'");
    view = finder.findRequiredView(source, R.id.iv_add_option, "field 'iv_add_option'");
    target.iv_add_option = finder.castView(view, R.id.iv_add_option, "field 'iv_add_option'");
    view = finder.findRequiredView(source, R.id.iv_remove_option, "field 'iv_remove_option'");
    target.iv_remove_option = finder.castView(view, R.id.iv_remove_option, "field 'iv_remove_option'");
    view = finder.findRequiredView(source, R.id.tv_index, "field 'tv_index'");
    target.tv_index = finder.castView(view, R.id.tv_index, "field 'tv_index'");
    view = finder.findRequiredView(source, R.id.iv_delete, "field 'iv_delete'");
    target.iv_delete = finder.castView(view, R.id.iv_delete, "field 'iv_delete'");
  }

  @Override
  public void unbind(T target) {
    // All five fields are reset to null, so the holder no longer points at the row's views.
    target.im_options = null;
    target.iv_add_option = null;
    target.iv_remove_option = null;
    target.tv_index = null;
    target.iv_delete = null;
  }
}
