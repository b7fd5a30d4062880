/*
 * Connects the upload screen's 22 layout views to the matching package-visible fields of a
 * VideoUpload instance, and later drops those references. bind looks up each view by resource id
 * in the given source through the Finder, then casts it to the field's declared type. unbind sets
 * the same 22 fields back to null. The description strings passed with each lookup only label the
 * field in the error raised when a view is missing or has the wrong type, so they must stay in
 * step with the field names.
 */
package com.lordanor.wkb.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.zhy.view.flowlayout.FlowLayout;

/**
 * Generic over T so the same binder serves VideoUpload and any subclass of it. It writes the
 * fields directly, so the target's bound fields cannot be private.
 */
public class VideoUpload$$ViewBinder<T extends com.lordanor.wkb.ui.VideoUpload> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch reference is reused for every lookup. Each value is held only until the
    // following cast stores it in the target.
    View view;
    // findRequiredView fails at once rather than returning null when the id is absent from source,
    // so every id used here has to exist in the layout the activity inflates.
    view = finder.findRequiredView(source, R.id.upload_frg_main, "field 'frgMain'");
    // castView checks the found view against the declared field type, so upload_frg_main must
    // really be a LinearLayout. The same holds for each pair below.
    target.frgMain = (LinearLayout) finder.castView(view, R.id.upload_frg_main, "field 'frgMain'");
    view = finder.findRequiredView(source, R.id.upload_cancel, "field 'mCancel'");
    target.mCancel = (TextView) finder.castView(view, R.id.upload_cancel, "field 'mCancel'");
    view = finder.findRequiredView(source, R.id.upload_done, "field 'mDone'");
    target.mDone = (TextView) finder.castView(view, R.id.upload_done, "field 'mDone'");
    view = finder.findRequiredView(source, R.id.upload_next, "field 'mNext'");
    target.mNext = (TextView) finder.castView(view, R.id.upload_next, "field 'mNext'");
    view = finder.findRequiredView(source, R.id.upload_title, "field 'mUploadTitle'");
    target.mUploadTitle = (TextView) finder.castView(view, R.id.upload_title, "field 'mUploadTitle'");
    view = finder.findRequiredView(source, R.id.uploadvideo_title, "field 'mTitle'");
    target.mTitle = (EditText) finder.castView(view, R.id.uploadvideo_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.uploadvideo_desc, "field 'mDesc'");
    target.mDesc = (EditText) finder.castView(view, R.id.uploadvideo_desc, "field 'mDesc'");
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
    view = finder.findRequiredView(source, R.id.upload_frg_booklet, "field 'frgBooklet'");
    target.frgBooklet = (LinearLayout) finder.castView(view, R.id.upload_frg_booklet, "field 'frgBooklet'");
    view = finder.findRequiredView(source, R.id.upload_booklet_back, "field 'mBookletBack'");
    target.mBookletBack = (TextView) finder.castView(view, R.id.upload_booklet_back, "field 'mBookletBack'");
    view = finder.findRequiredView(source, R.id.upload_frg_subjet, "field 'frgSubject'");
    target.frgSubject = (LinearLayout) finder.castView(view, R.id.upload_frg_subjet, "field 'frgSubject'");
    view = finder.findRequiredView(source, R.id.upload_subject_back, "field 'mSubujectBack'");
    target.mSubujectBack = (TextView) finder.castView(view, R.id.upload_subject_back, "field 'mSubujectBack'");
    view = finder.findRequiredView(source, R.id.upload_subject_done, "field 'mSubjectDone'");
    target.mSubjectDone = (TextView) finder.castView(view, R.id.upload_subject_done, "field 'mSubjectDone'");
    view = finder.findRequiredView(source, R.id.uploadvideo_subject_define, "field 'mSubjectDefine'");
    target.mSubjectDefine = (EditText) finder.castView(view, R.id.uploadvideo_subject_define, "field 'mSubjectDefine'");
    view = finder.findRequiredView(source, R.id.clist, "field 'mClist'");
    // mClist is cast to the FlowLayout library class, not to a platform widget, so the layout must
    // use that same class for R.id.clist.
    target.mClist = (FlowLayout) finder.castView(view, R.id.clist, "field 'mClist'");
    view = finder.findRequiredView(source, R.id.upload_frg_permit, "field 'frgPermit'");
    target.frgPermit = (LinearLayout) finder.castView(view, R.id.upload_frg_permit, "field 'frgPermit'");
    view = finder.findRequiredView(source, R.id.upload_permit_back, "field 'mPermitBack'");
    target.mPermitBack = (TextView) finder.castView(view, R.id.upload_permit_back, "field 'mPermitBack'");
    view = finder.findRequiredView(source, R.id.upload_permit_done, "field 'mPermitDone'");
    target.mPermitDone = (TextView) finder.castView(view, R.id.upload_permit_done, "field 'mPermitDone'");
  }

  @Override
  public void unbind(T target) {
    // Once unbind runs, the target no longer holds any of the views, and code that reads these
    // fields afterwards gets null. This list must name the same fields that bind sets.
    target.frgMain = null;
    target.mCancel = null;
    target.mDone = null;
    target.mNext = null;
    target.mUploadTitle = null;
    target.mTitle = null;
    target.mDesc = null;
    target.mGrade = null;
    target.mSubject = null;
    target.mBooklet = null;
    target.frgGrade = null;
    target.mGradeBack = null;
    target.frgBooklet = null;
    target.mBookletBack = null;
    target.frgSubject = null;
    target.mSubujectBack = null;
    target.mSubjectDone = null;
    target.mSubjectDefine = null;
    target.mClist = null;
    target.frgPermit = null;
    target.mPermitBack = null;
    target.mPermitDone = null;
  }
}
