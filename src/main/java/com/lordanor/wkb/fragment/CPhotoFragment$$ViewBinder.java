/*
 * Binds the photo-question fragment's option-count selector and its two radio groups, the question
 * type and the answer buttons, to its fields, and clears those fields on unbind.
 */
package com.lordanor.wkb.fragment;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.NumberSelector;

// Generated code from Butter Knife. Do not modify!
public class CPhotoFragment$$ViewBinder<T extends CPhotoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id must exist in the inflated layout, or the lookup fails with the quoted field
    // description.
    view = finder.findRequiredView(source, R.id.qstn_type, "field 'qType'");
    target.qType = finder.castView(view, R.id.qstn_type, "field 'qType'");
    view = finder.findRequiredView(source, R.id.options_num, "field 'mOptionsNum'");
    target.mOptionsNum = finder.castView(view, R.id.options_num, "field 'mOptionsNum'");
    view = finder.findRequiredView(source, R.id.tv_answer_btns, "field 'mAnswer'");
    target.mAnswer = finder.castView(view, R.id.tv_answer_btns, "field 'mAnswer'");
  }

  /**
   * Nulls the same three fields that bind set.
   */
  @Override public void unbind(T target) {
    target.qType = null;
    target.mOptionsNum = null;
    target.mAnswer = null;
  }
}
