/*
 * Binds the VideoUpload activity's views to its fields and releases them again. bind looks each
 * resource id up in source through the finder, casts the view to the field's declared type and
 * stores it on the target; unbind sets the same fields back to null. bind must run before any of
 * these fields is read. Every lookup is required, so a layout that lacks one of these ids stops
 * binding with an error naming the field.
 */
package com.lordanor.wkb.library;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

/**
 * The type bound lets this binder serve VideoUpload or any subclass of it. It writes the fields
 * directly, so they must stay non-private in VideoUpload.
 */
public class VideoUpload$$ViewBinder<T extends VideoUpload> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view is reused for every lookup. In each pair of lines the view is found by id, then
   * castView converts it to the field's type. The quoted description is the text reported if the
   * id is missing or the cast fails. Each lookup is independent, so the order of the assignments
   * has no effect on the result.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // frgMain, frgGrade, frgBooklet, frgSubject and frgPermit are the five panel containers bound
    // in this method. VideoUpload switches between them by setting their visibility.
    view = finder.findRequiredView(source, R.id.upload_frg_main, "field 'frgMain'");
    target.frgMain = finder.castView(view, R.id.upload_frg_main, "field 'frgMain'");
    view = finder.findRequiredView(source, R.id.upload_cancel, "field 'mCancel'");
    target.mCancel = finder.castView(view, R.id.upload_cancel, "field 'mCancel'");
    view = finder.findRequiredView(source, R.id.upload_done, "field 'mDone'");
    target.mDone = finder.castView(view, R.id.upload_done, "field 'mDone'");
    view = finder.findRequiredView(source, R.id.upload_next, "field 'mNext'");
    target.mNext = finder.castView(view, R.id.upload_next, "field 'mNext'");
    view = finder.findRequiredView(source, R.id.upload_title, "field 'mUploadTitle'");
    target.mUploadTitle = finder.castView(view, R.id.upload_title, "field 'mUploadTitle'");
    view = finder.findRequiredView(source, R.id.uploadvideo_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.uploadvideo_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.uploadvideo_desc, "field 'mDesc'");
    target.mDesc = finder.castView(view, R.id.uploadvideo_desc, "field 'mDesc'");
    view = finder.findRequiredView(source, R.id.uploadvideo_grade, "field 'mGrade'");
    target.mGrade = finder.castView(view, R.id.uploadvideo_grade, "field 'mGrade'");
    view = finder.findRequiredView(source, R.id.uploadvideo_subject, "field 'mSubject'");
    target.mSubject = finder.castView(view, R.id.uploadvideo_subject, "field 'mSubject'");
    view = finder.findRequiredView(source, R.id.uploadvideo_booklet, "field 'mBooklet'");
    target.mBooklet = finder.castView(view, R.id.uploadvideo_booklet, "field 'mBooklet'");
    view = finder.findRequiredView(source, R.id.upload_frg_grade, "field 'frgGrade'");
    target.frgGrade = finder.castView(view, R.id.upload_frg_grade, "field 'frgGrade'");
    view = finder.findRequiredView(source, R.id.upload_grade_back, "field 'mGradeBack'");
    target.mGradeBack = finder.castView(view, R.id.upload_grade_back, "field 'mGradeBack'");
    view = finder.findRequiredView(source, R.id.upload_frg_booklet, "field 'frgBooklet'");
    target.frgBooklet = finder.castView(view, R.id.upload_frg_booklet, "field 'frgBooklet'");
    view = finder.findRequiredView(source, R.id.upload_booklet_back, "field 'mBookletBack'");
    target.mBookletBack = finder.castView(view, R.id.upload_booklet_back, "field 'mBookletBack'");
    view = finder.findRequiredView(source, R.id.upload_frg_subjet, "field 'frgSubject'");
    target.frgSubject = finder.castView(view, R.id.upload_frg_subjet, "field 'frgSubject'");
    view = finder.findRequiredView(source, R.id.upload_subject_back, "field 'mSubujectBack'");
    target.mSubujectBack = finder.castView(view, R.id.upload_subject_back, "field 'mSubujectBack'");
    view = finder.findRequiredView(source, R.id.upload_subject_done, "field 'mSubjectDone'");
    target.mSubjectDone = finder.castView(view, R.id.upload_subject_done, "field 'mSubjectDone'");
    view = finder.findRequiredView(source, R.id.uploadvideo_subject_define, "field 'mSubjectDefine'");
    target.mSubjectDefine = finder.castView(view, R.id.uploadvideo_subject_define, "field 'mSubjectDefine'");
    view = finder.findRequiredView(source, R.id.upload_frg_permit, "field 'frgPermit'");
    target.frgPermit = finder.castView(view, R.id.upload_frg_permit, "field 'frgPermit'");
    view = finder.findRequiredView(source, R.id.upload_permit_back, "field 'mPermitBack'");
    target.mPermitBack = finder.castView(view, R.id.upload_permit_back, "field 'mPermitBack'");
    view = finder.findRequiredView(source, R.id.upload_permit_done, "field 'mPermitDone'");
    target.mPermitDone = finder.castView(view, R.id.upload_permit_done, "field 'mPermitDone'");
    // The three permission boxes here and the two price boxes below are declared as
    // AppCompatCheckBox, so castView returns that type for each of them.
    view = finder.findRequiredView(source, R.id.cb_all_public, "field 'cb_all_public'");
    target.cb_all_public = finder.castView(view, R.id.cb_all_public, "field 'cb_all_public'");
    view = finder.findRequiredView(source, R.id.cb_public_in_arrange, "field 'cb_public_in_arrange'");
    target.cb_public_in_arrange = finder.castView(view, R.id.cb_public_in_arrange, "field 'cb_public_in_arrange'");
    view = finder.findRequiredView(source, R.id.cb_private, "field 'cb_private'");
    target.cb_private = finder.castView(view, R.id.cb_private, "field 'cb_private'");
    view = finder.findRequiredView(source, R.id.ll_public_in_arrange, "field 'll_public_in_arrange'");
    // A field declared as plain View takes the found view as it is, with no cast. The same holds
    // for ll_sell_percent, ll_sell_reward, ll_price and ll_vv_tag.
    target.ll_public_in_arrange = view;
    view = finder.findRequiredView(source, R.id.cb_free, "field 'cb_free'");
    target.cb_free = finder.castView(view, R.id.cb_free, "field 'cb_free'");
    view = finder.findRequiredView(source, R.id.cb_not_free, "field 'cb_not_free'");
    target.cb_not_free = finder.castView(view, R.id.cb_not_free, "field 'cb_not_free'");
    view = finder.findRequiredView(source, R.id.et_price, "field 'et_price'");
    target.et_price = finder.castView(view, R.id.et_price, "field 'et_price'");
    view = finder.findRequiredView(source, R.id.rg_reward, "field 'rg_reward'");
    target.rg_reward = finder.castView(view, R.id.rg_reward, "field 'rg_reward'");
    // The seek bar and, next, its percentage label. VideoUpload updates the label text from the
    // bar's change listener.
    view = finder.findRequiredView(source, R.id.sb, "field 'sb'");
    target.sb = finder.castView(view, R.id.sb, "field 'sb'");
    view = finder.findRequiredView(source, R.id.tv_progress, "field 'tv_progress'");
    target.tv_progress = finder.castView(view, R.id.tv_progress, "field 'tv_progress'");
    view = finder.findRequiredView(source, R.id.ll_sell_percent, "field 'll_sell_percent'");
    target.ll_sell_percent = view;
    view = finder.findRequiredView(source, R.id.ll_sell_reward, "field 'll_sell_reward'");
    target.ll_sell_reward = view;
    view = finder.findRequiredView(source, R.id.ll_price, "field 'll_price'");
    target.ll_price = view;
    view = finder.findRequiredView(source, R.id.sl, "field 'sl'");
    target.sl = finder.castView(view, R.id.sl, "field 'sl'");
    view = finder.findRequiredView(source, R.id.ll_vv_tag, "field 'll_vv_tag'");
    target.ll_vv_tag = view;
    // vv_tag is a TagFlowLayout from the flow-layout library. Its adapter is only set later, once
    // resource tags arrive from the server.
    view = finder.findRequiredView(source, R.id.vv_tag, "field 'vv_tag'");
    target.vv_tag = finder.castView(view, R.id.vv_tag, "field 'vv_tag'");
  }

  /**
   * Clears every field that bind set, in the same order, so the target no longer refers to the
   * views. Code that runs after this, such as a runnable posted earlier, has to check these fields
   * for null before using them.
   */
  @Override public void unbind(T target) {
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
    target.frgPermit = null;
    target.mPermitBack = null;
    target.mPermitDone = null;
    target.cb_all_public = null;
    target.cb_public_in_arrange = null;
    target.cb_private = null;
    target.ll_public_in_arrange = null;
    target.cb_free = null;
    target.cb_not_free = null;
    target.et_price = null;
    target.rg_reward = null;
    target.sb = null;
    target.tv_progress = null;
    target.ll_sell_percent = null;
    target.ll_sell_reward = null;
    target.ll_price = null;
    target.sl = null;
    target.ll_vv_tag = null;
    target.vv_tag = null;
  }
}
