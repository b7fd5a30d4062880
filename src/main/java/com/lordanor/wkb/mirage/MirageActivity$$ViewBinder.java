/*
 * Binds the four list containers of a MirageActivity by id into its fields, with no click
 * handlers; each lookup fails with the quoted field name if the id is missing, and unbind nulls
 * all four fields again.
 */
package com.lordanor.wkb.mirage;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

public class MirageActivity$$ViewBinder<T extends com.lordanor.wkb.mirage.MirageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clazz_list, "field 'mClazz'");
    target.mClazz = finder.castView(view, R.id.clazz_list, "field 'mClazz'");
    view = finder.findRequiredView(source, R.id.students_list, "field 'mStudent'");
    target.mStudent = finder.castView(view, R.id.students_list, "field 'mStudent'");
    view = finder.findRequiredView(source, R.id.merge_list, "field 'mMerge'");
    target.mMerge = finder.castView(view, R.id.merge_list, "field 'mMerge'");
    view = finder.findRequiredView(source, R.id.cards_list, "field 'mCard'");
    target.mCard = finder.castView(view, R.id.cards_list, "field 'mCard'");
  }

  @Override
  public void unbind(T target) {
    target.mClazz = null;
    target.mStudent = null;
    target.mMerge = null;
    target.mCard = null;
  }
}
