/*
 * Binds the eighteen views of the upload window to the matching fields of an Upload and releases
 * them again. bind looks up each view in source by resource id through the ButterKnife Finder and
 * casts it to the field's declared type. unbind sets the same fields back to null, so the activity
 * no longer holds the views.
 */
package com.lordanor.wkb.project;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.lordanor.wkb.R;

public class Upload$$ViewBinder<T extends Upload> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two calls: findRequiredView locates the view by id, and castView converts it
   * to the field's type. The quoted "field '...'" text names the field in the error ButterKnife
   * raises when a required view is missing or of the wrong type. A layout without any one of these
   * ids therefore stops the binding at that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused as scratch for every lookup, since each found view is cast and stored before the next
    // lookup.
    View view;
    view = finder.findRequiredView(source, R.id.upload_frg_main, "field 'frgMain'");
    target.frgMain = (LinearLayout) finder.castView(view, R.id.upload_frg_main, "field 'frgMain'");
    view = finder.findRequiredView(source, R.id.upload_cancel, "field 'mCancel'");
    target.mCancel = (TextView) finder.castView(view, R.id.upload_cancel, "field 'mCancel'");
    view = finder.findRequiredView(source, R.id.upload_done, "field 'mDone'");
    target.mDone = (TextView) finder.castView(view, R.id.upload_done, "field 'mDone'");
    view = finder.findRequiredView(source, R.id.uploadvideo_title, "field 'mTitle'");
    target.mTitle = (EditText) finder.castView(view, R.id.uploadvideo_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.uploadvideo_grade, "field 'mGrade'");
    target.mGrade = (EditText) finder.castView(view, R.id.uploadvideo_grade, "field 'mGrade'");
    view = finder.findRequiredView(source, R.id.uploadvideo_subject, "field 'mSubject'");
    target.mSubject = (EditText) finder.castView(view, R.id.uploadvideo_subject, "field 'mSubject'");
    view = finder.findRequiredView(source, R.id.uploadvideo_booklet, "field 'mBooklet'");
    target.mBooklet = (EditText) finder.castView(view, R.id.uploadvideo_booklet, "field 'mBooklet'");
    view = finder.findRequiredView(source, R.id.upload_frg_grade, "field 'frgGrade'");
    target.frgGrade = (LinearLayout) finder.castView(view, R.id.upload_frg_grade, "field 'frgGrade'");
    view = finder.findRequiredView(source, R.id.upload_grade_back, "field 'mGradeBack'");
    target.mGradeBack = (TextView) finder.castView(view, R.id.upload_grade_back, "field 'mGradeBack'");
    view = finder.findRequiredView(source, R.id.upload_frg_subjet, "field 'frgSubject'");
    target.frgSubject = (LinearLayout) finder.castView(view, R.id.upload_frg_subjet, "field 'frgSubject'");
    view = finder.findRequiredView(source, R.id.upload_subject_done, "field 'mSubjectDone'");
    target.mSubjectDone = (TextView) finder.castView(view, R.id.upload_subject_done, "field 'mSubjectDone'");
    view = finder.findRequiredView(source, R.id.upload_subject_back, "field 'mSubujectBack'");
    target.mSubujectBack = (TextView) finder.castView(view, R.id.upload_subject_back, "field 'mSubujectBack'");
    view = finder.findRequiredView(source, R.id.uploadvideo_subject_define, "field 'mSubjectDefine'");
    target.mSubjectDefine = (EditText) finder.castView(view, R.id.uploadvideo_subject_define, "field 'mSubjectDefine'");
    view = finder.findRequiredView(source, R.id.upload_frg_booklet, "field 'frgBooklet'");
    target.frgBooklet = (LinearLayout) finder.castView(view, R.id.upload_frg_booklet, "field 'frgBooklet'");
    view = finder.findRequiredView(source, R.id.upload_booklet_back, "field 'mBookletBack'");
    target.mBookletBack = (TextView) finder.castView(view, R.id.upload_booklet_back, "field 'mBookletBack'");
    view = finder.findRequiredView(source, R.id.upload_frg_mask, "field 'uploadMask'");
    target.uploadMask = (LinearLayout) finder.castView(view, R.id.upload_frg_mask, "field 'uploadMask'");
    // The progress bar comes from the roundcornerprogressbar library, so the layout must declare
    // that class under upload_progress for the cast to succeed.
    view = finder.findRequiredView(source, R.id.upload_progress, "field 'uplaodProgress'");
    target.uplaodProgress = (RoundCornerProgressBar) finder.castView(view, R.id.upload_progress, "field 'uplaodProgress'");
    view = finder.findRequiredView(source, R.id.upload_progress_desc, "field 'uplaodProgressDesc'");
    target.uplaodProgressDesc = (TextView) finder.castView(view, R.id.upload_progress_desc, "field 'uplaodProgressDesc'");
  }

  /**
   * Clears exactly the eighteen fields that bind assigns. Views are not removed or changed; only
   * the references held by target are dropped.
   */
  @Override public void unbind(T target) {
    target.frgMain = null;
    target.mCancel = null;
    target.mDone = null;
    target.mTitle = null;
    target.mGrade = null;
    target.mSubject = null;
    target.mBooklet = null;
    target.frgGrade = null;
    target.mGradeBack = null;
    target.frgSubject = null;
    target.mSubjectDone = null;
    target.mSubujectBack = null;
    target.mSubjectDefine = null;
    target.frgBooklet = null;
    target.mBookletBack = null;
    target.uploadMask = null;
    target.uplaodProgress = null;
    target.uplaodProgressDesc = null;
  }
}
