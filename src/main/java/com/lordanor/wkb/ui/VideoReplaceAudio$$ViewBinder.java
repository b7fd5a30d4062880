/*
 * Binds the VideoReplaceAudio screen's annotated fields to views in its layout and routes taps on
 * six of those views to its handler methods. bind runs once per screen: for each id it asks the
 * Finder for a required view, casts it to the field's type and stores it on the target. The quoted
 * field and method names only label the error raised when a view is missing. unbind sets every
 * field back to null so the screen no longer holds the views.
 */
package com.lordanor.wkb.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class VideoReplaceAudio$$ViewBinder<T extends com.lordanor.wkb.ui.VideoReplaceAudio> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, which throws if the layout lacks the id, so layout and
   * fields must stay in step. The Finder abstracts whether source is an activity, view or dialog.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videorep_videoView, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.videorep_videoView, "field 'mVideoView'");
    // This view is both stored in mBtns and made the play/pause tap target. The local view
    // variable is reused, so each listener must be attached before view is reassigned to the next
    // lookup.
    view = finder.findRequiredView(source, R.id.videorep_btn, "field 'mBtns' and method 'play'");
    target.mBtns = finder.castView(view, R.id.videorep_btn, "field 'mBtns'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap calls the
    // handler once. The same pattern follows for presec, nextsec, addpoint, delpoint and save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.play();
      }
    });
    view = finder.findRequiredView(source, R.id.videorep_btn_play, "field 'mPlay'");
    target.mPlay = finder.castView(view, R.id.videorep_btn_play, "field 'mPlay'");
    view = finder.findRequiredView(source, R.id.videorep_btn_pause, "field 'mPause'");
    target.mPause = finder.castView(view, R.id.videorep_btn_pause, "field 'mPause'");
    view = finder.findRequiredView(source, R.id.videorep_media_controller, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.videorep_media_controller, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.videorep_time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.videorep_time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.videorep_timeline, "field 'mTimeline'");
    target.mTimeline = finder.castView(view, R.id.videorep_timeline, "field 'mTimeline'");
    view = finder.findRequiredView(source, R.id.videorep_thumbline, "field 'mThubmLine'");
    target.mThubmLine = finder.castView(view, R.id.videorep_thumbline, "field 'mThubmLine'");
    view = finder.findRequiredView(source, R.id.videorep_points, "field 'mPoints'");
    target.mPoints = finder.castView(view, R.id.videorep_points, "field 'mPoints'");
    view = finder.findRequiredView(source, R.id.videorep_presec, "field 'mPreSec' and method 'presec'");
    target.mPreSec = finder.castView(view, R.id.videorep_presec, "field 'mPreSec'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.presec();
      }
    });
    view = finder.findRequiredView(source, R.id.videorep_nextsec, "field 'mNextSec' and method 'nextsec'");
    target.mNextSec = finder.castView(view, R.id.videorep_nextsec, "field 'mNextSec'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextsec();
      }
    });
    view = finder.findRequiredView(source, R.id.videorep_addpoint, "field 'mAddPoint' and method 'addpoint'");
    target.mAddPoint = finder.castView(view, R.id.videorep_addpoint, "field 'mAddPoint'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addpoint();
      }
    });
    view = finder.findRequiredView(source, R.id.videorep_delpoint, "field 'mDelPoint' and method 'delpoint'");
    target.mDelPoint = finder.castView(view, R.id.videorep_delpoint, "field 'mDelPoint'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delpoint();
      }
    });
    view = finder.findRequiredView(source, R.id.videorep_save, "field 'mSave' and method 'save'");
    target.mSave = finder.castView(view, R.id.videorep_save, "field 'mSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.save();
      }
    });
    view = finder.findRequiredView(source, R.id.videorep_tbar, "field 'mTbar'");
    target.mTbar = finder.castView(view, R.id.videorep_tbar, "field 'mTbar'");
  }

  /**
   * This clears the same fifteen fields that bind sets. A field added to bind must be added here
   * too, or the view stays referenced.
   */
  @Override public void unbind(T target) {
    target.mVideoView = null;
    target.mBtns = null;
    target.mPlay = null;
    target.mPause = null;
    target.mSeekBar = null;
    target.mTime = null;
    target.mTimeline = null;
    target.mThubmLine = null;
    target.mPoints = null;
    target.mPreSec = null;
    target.mNextSec = null;
    target.mAddPoint = null;
    target.mDelPoint = null;
    target.mSave = null;
    target.mTbar = null;
  }
}
