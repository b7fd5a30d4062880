/*
 * Wires the eight view fields of an ImmTestCreateMixAdapter row holder from its item view when
 * ButterKnife.bind runs, and nulls them all in unbind. Each lookup requires the id to be present,
 * so a layout missing any of them fails when the holder is built.
 */
package com.lordanor.wkb.offline.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

public class ImmTestCreateMixAdapter$ItemViewHolder$$ViewBinder<T extends ImmTestCreateMixAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent; the quoted text identifies the field in the
    // error. castView gives the view the target field's type.
    view = finder.findRequiredView(source, R.id.im_options, "field 'im_options'");
    target.im_options = finder.castView(view, R.id.im_options, "field 'im_options'");
    view = finder.findRequiredView(source, R.id.im_judge_options, "field 'im_judge_options'");
    target.im_judge_options = finder.castView(view, R.id.im_judge_options, "field 'im_judge_options'");
    view = finder.findRequiredView(source, R.id.iv_add_option, "field 'iv_add_option'");
    target.iv_add_option = finder.castView(view, R.id.iv_add_option, "field 'iv_add_option'");
    view = finder.findRequiredView(source, R.id.iv_remove_option, "field 'iv_remove_option'");
    target.iv_remove_option = finder.castView(view, R.id.iv_remove_option, "field 'iv_remove_option'");
    view = finder.findRequiredView(source, R.id.tv_index, "field 'tv_index'");
    target.tv_index = finder.castView(view, R.id.tv_index, "field 'tv_index'");
    view = finder.findRequiredView(source, R.id.iv_delete, "field 'iv_delete'");
    target.iv_delete = finder.castView(view, R.id.iv_delete, "field 'iv_delete'");
    // The segmented tab view is bound like the others and later receives the three question-type
    // titles in the adapter.
    view = finder.findRequiredView(source, R.id.stl, "field 'stl'");
    target.stl = finder.castView(view, R.id.stl, "field 'stl'");
    // No cast is needed here, because the field is declared as a plain View. It is only ever shown
    // or hidden.
    view = finder.findRequiredView(source, R.id.ll_other_operation, "field 'll_other_operation'");
    target.ll_other_operation = view;
  }

  @Override
  public void unbind(T target) {
    // Every field bound above is cleared, so the holder keeps no reference to the row's views.
    target.im_options = null;
    target.im_judge_options = null;
    target.iv_add_option = null;
    target.iv_remove_option = null;
    target.tv_index = null;
    target.iv_delete = null;
    target.stl = null;
    target.ll_other_operation = null;
  }
}
