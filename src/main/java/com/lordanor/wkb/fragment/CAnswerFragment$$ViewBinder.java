/*
 * Connects each annotated view field of the answer-result fragment to its view in an inflated
 * layout, and clears those fields again. bind runs one find-then-cast pair per field, 22 in all,
 * and each pair writes one field of the target. unbind sets the same 22 fields to null. The ids
 * and field names here must stay in step with the @Bind annotations in the fragment, because each
 * pair is keyed by one of them.
 */
package com.lordanor.wkb.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

/**
 * The type parameter lets this binder fill the fragment or any subclass of it, since it only
 * touches fields declared on CAnswerFragment.
 */
public class CAnswerFragment$$ViewBinder<T extends com.lordanor.wkb.fragment.CAnswerFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view the fragment passes in, and finder searches it by id. If an id is
   * absent, findRequiredView throws with the quoted field description in its message. Binding then
   * stops at that field: earlier fields stay assigned and later ones stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.answer_rightanswer, "field 'mRightAnswer'");
    // castView converts the found view to the field's declared type, here TextView. A layout view
    // of another type makes it throw, again naming the field.
    target.mRightAnswer = finder.castView(view, R.id.answer_rightanswer, "field 'mRightAnswer'");
    view = finder.findRequiredView(source, R.id.answer_rightmembercount, "field 'mRightMemberCount'");
    target.mRightMemberCount = finder.castView(view, R.id.answer_rightmembercount, "field 'mRightMemberCount'");
    // The description names the field exactly as it is declared, getmRightAnswerCount, so error
    // messages match the fragment's source.
    view = finder.findRequiredView(source, R.id.answer_rightanswercount, "field 'getmRightAnswerCount'");
    target.getmRightAnswerCount = finder.castView(view, R.id.answer_rightanswercount, "field 'getmRightAnswerCount'");
    view = finder.findRequiredView(source, R.id.answer_rightmembers, "field 'mRightMembers'");
    target.mRightMembers = finder.castView(view, R.id.answer_rightmembers, "field 'mRightMembers'");
    view = finder.findRequiredView(source, R.id.answer_a, "field 'mAnswerA'");
    target.mAnswerA = finder.castView(view, R.id.answer_a, "field 'mAnswerA'");
    view = finder.findRequiredView(source, R.id.answer_acount, "field 'mCountA'");
    // mCountA is a CountItemView, so the layout must hold that custom view under answer_acount.
    // The other letters' count fields follow the same pattern, while mCountNone is a plain
    // TextView.
    target.mCountA = finder.castView(view, R.id.answer_acount, "field 'mCountA'");
    view = finder.findRequiredView(source, R.id.answer_amembers, "field 'mMembersA'");
    target.mMembersA = finder.castView(view, R.id.answer_amembers, "field 'mMembersA'");
    view = finder.findRequiredView(source, R.id.answer_b, "field 'mAnswerB'");
    target.mAnswerB = finder.castView(view, R.id.answer_b, "field 'mAnswerB'");
    view = finder.findRequiredView(source, R.id.answer_bcount, "field 'mCountB'");
    target.mCountB = finder.castView(view, R.id.answer_bcount, "field 'mCountB'");
    view = finder.findRequiredView(source, R.id.answer_bmembers, "field 'mMembersB'");
    target.mMembersB = finder.castView(view, R.id.answer_bmembers, "field 'mMembersB'");
    view = finder.findRequiredView(source, R.id.answer_c, "field 'mAnswerC'");
    target.mAnswerC = finder.castView(view, R.id.answer_c, "field 'mAnswerC'");
    view = finder.findRequiredView(source, R.id.answer_ccount, "field 'mCountC'");
    target.mCountC = finder.castView(view, R.id.answer_ccount, "field 'mCountC'");
    view = finder.findRequiredView(source, R.id.answer_cmembers, "field 'mMembersC'");
    target.mMembersC = finder.castView(view, R.id.answer_cmembers, "field 'mMembersC'");
    view = finder.findRequiredView(source, R.id.answer_d, "field 'mAnswerD'");
    target.mAnswerD = finder.castView(view, R.id.answer_d, "field 'mAnswerD'");
    view = finder.findRequiredView(source, R.id.answer_dcount, "field 'mCountD'");
    target.mCountD = finder.castView(view, R.id.answer_dcount, "field 'mCountD'");
    view = finder.findRequiredView(source, R.id.answer_dmembers, "field 'mMembersD'");
    target.mMembersD = finder.castView(view, R.id.answer_dmembers, "field 'mMembersD'");
    view = finder.findRequiredView(source, R.id.answer_e, "field 'mAnswerE'");
    target.mAnswerE = finder.castView(view, R.id.answer_e, "field 'mAnswerE'");
    view = finder.findRequiredView(source, R.id.answer_ecount, "field 'mCountE'");
    target.mCountE = finder.castView(view, R.id.answer_ecount, "field 'mCountE'");
    view = finder.findRequiredView(source, R.id.answer_emembers, "field 'mMembersE'");
    target.mMembersE = finder.castView(view, R.id.answer_emembers, "field 'mMembersE'");
    view = finder.findRequiredView(source, R.id.answer_none, "field 'mAnswerNone'");
    target.mAnswerNone = finder.castView(view, R.id.answer_none, "field 'mAnswerNone'");
    view = finder.findRequiredView(source, R.id.answer_nonecount, "field 'mCountNone'");
    target.mCountNone = finder.castView(view, R.id.answer_nonecount, "field 'mCountNone'");
    view = finder.findRequiredView(source, R.id.answer_nonemembers, "field 'mMembersNone'");
    target.mMembersNone = finder.castView(view, R.id.answer_nonemembers, "field 'mMembersNone'");
  }

  /**
   * Nulls every field that bind assigned, so the fragment no longer references views of the layout
   * it was bound to. bind must run again before these fields are used.
   */
  @Override public void unbind(T target) {
    target.mRightAnswer = null;
    target.mRightMemberCount = null;
    target.getmRightAnswerCount = null;
    target.mRightMembers = null;
    target.mAnswerA = null;
    target.mCountA = null;
    target.mMembersA = null;
    target.mAnswerB = null;
    target.mCountB = null;
    target.mMembersB = null;
    target.mAnswerC = null;
    target.mCountC = null;
    target.mMembersC = null;
    target.mAnswerD = null;
    target.mCountD = null;
    target.mMembersD = null;
    target.mAnswerE = null;
    target.mCountE = null;
    target.mMembersE = null;
    target.mAnswerNone = null;
    target.mCountNone = null;
    target.mMembersNone = null;
  }
}
