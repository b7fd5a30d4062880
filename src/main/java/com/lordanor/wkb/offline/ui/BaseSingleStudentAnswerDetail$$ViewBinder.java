/*
 * Butter Knife binder for BaseSingleStudentAnswerDetail. bind looks up the required R.id.tb view
 * in the source, casts it and assigns it to the target's tb field, and unbind clears that field to
 * null.
 */
package com.lordanor.wkb.offline.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

// Generated code from Butter Knife. Do not modify!
public class BaseSingleStudentAnswerDetail$$ViewBinder<T extends com.lordanor.wkb.offline.ui.BaseSingleStudentAnswerDetail> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb, "field 'tb'");
    target.tb = finder.castView(view, R.id.tb, "field 'tb'");
  }

  @Override public void unbind(T target) {
    target.tb = null;
  }
}
