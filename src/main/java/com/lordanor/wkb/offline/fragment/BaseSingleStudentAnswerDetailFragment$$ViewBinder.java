/*
 * Fills the seven view fields of BaseSingleStudentAnswerDetailFragment from the inflated layout
 * through ButterKnife's finder. bind looks up each id as a required view and casts it to the
 * field's declared type. unbind sets the same fields back to null.
 */
package com.lordanor.wkb.offline.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

public class BaseSingleStudentAnswerDetailFragment$$ViewBinder<T extends BaseSingleStudentAnswerDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout, and the quoted field name
    // appears in that error.
    view = finder.findRequiredView(source, R.id.rv, "field 'rv'");
    target.rv = finder.castView(view, R.id.rv, "field 'rv'");
    view = finder.findRequiredView(source, R.id.hcp, "field 'hcp'");
    target.hcp = finder.castView(view, R.id.hcp, "field 'hcp'");
    view = finder.findRequiredView(source, R.id.tv_answer_right_num, "field 'tv_answer_right_num'");
    target.tv_answer_right_num = finder.castView(view, R.id.tv_answer_right_num, "field 'tv_answer_right_num'");
    view = finder.findRequiredView(source, R.id.tv_answer_right_rate, "field 'tv_answer_right_rate'");
    target.tv_answer_right_rate = finder.castView(view, R.id.tv_answer_right_rate, "field 'tv_answer_right_rate'");
    view = finder.findRequiredView(source, R.id.tv_answer_time, "field 'tv_answer_time'");
    target.tv_answer_time = finder.castView(view, R.id.tv_answer_time, "field 'tv_answer_time'");
    view = finder.findRequiredView(source, R.id.tv_submit_rate, "field 'tv_submit_rate'");
    target.tv_submit_rate = finder.castView(view, R.id.tv_submit_rate, "field 'tv_submit_rate'");
    view = finder.findRequiredView(source, R.id.tv_submit_num, "field 'tv_submit_num'");
    target.tv_submit_num = finder.castView(view, R.id.tv_submit_num, "field 'tv_submit_num'");
  }

  /**
   * Reached through ButterKnife.unbind in the fragment's onDestroyView, so the fragment holds no
   * destroyed views.
   */
  @Override public void unbind(T target) {
    target.rv = null;
    target.hcp = null;
    target.tv_answer_right_num = null;
    target.tv_answer_right_rate = null;
    target.tv_answer_time = null;
    target.tv_submit_rate = null;
    target.tv_submit_num = null;
  }
}
