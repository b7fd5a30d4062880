/*
 * Connects the VideoSplitter screen to its layout. bind looks up each required view by id and
 * casts it into the matching field of the target. It also hangs a debounced click listener on the
 * six views that trigger actions. unbind nulls every one of those fields again. bind must run
 * after the target's layout has been inflated into source, and unbind once the views are no longer
 * used, so the target keeps no view references past that point.
 */
package com.lordanor.wkb.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class VideoSplitter$$ViewBinder<T extends VideoSplitter> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, which fails at bind time with the quoted field
   * description if the id is missing from the layout, rather than leaving a null field to fail
   * later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videosplt_videoView, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.videosplt_videoView, "field 'mVideoView'");
    // One found view serves both as the field and as the click source: the field is cast first,
    // then the listener is set on the same view. The same order repeats for every button below.
    view = finder.findRequiredView(source, R.id.videosplt_btn, "field 'mBtns' and method 'play'");
    target.mBtns = finder.castView(view, R.id.videosplt_btn, "field 'mBtns'");
    // DebouncingOnClickListener drops a second click that arrives in the same main-thread frame as
    // the first, so a quick double tap calls play once and does not flip the pause/play toggle
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.play();
      }
    });
    view = finder.findRequiredView(source, R.id.videosplt_btn_play, "field 'mPlay'");
    target.mPlay = finder.castView(view, R.id.videosplt_btn_play, "field 'mPlay'");
    view = finder.findRequiredView(source, R.id.videosplt_btn_pause, "field 'mPause'");
    target.mPause = finder.castView(view, R.id.videosplt_btn_pause, "field 'mPause'");
    view = finder.findRequiredView(source, R.id.videosplt_media_controller, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.videosplt_media_controller, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.videosplt_time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.videosplt_time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.videosplt_timeline, "field 'mTimeline'");
    target.mTimeline = finder.castView(view, R.id.videosplt_timeline, "field 'mTimeline'");
    view = finder.findRequiredView(source, R.id.videosplt_thumbline, "field 'mThubmLine'");
    target.mThubmLine = finder.castView(view, R.id.videosplt_thumbline, "field 'mThubmLine'");
    view = finder.findRequiredView(source, R.id.videosplt_points, "field 'mPoints'");
    target.mPoints = finder.castView(view, R.id.videosplt_points, "field 'mPoints'");
    view = finder.findRequiredView(source, R.id.videosplt_presec, "field 'mPreSec' and method 'presec'");
    target.mPreSec = finder.castView(view, R.id.videosplt_presec, "field 'mPreSec'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.presec();
      }
    });
    view = finder.findRequiredView(source, R.id.videosplt_nextsec, "field 'mNextSec' and method 'nextsec'");
    target.mNextSec = finder.castView(view, R.id.videosplt_nextsec, "field 'mNextSec'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextsec();
      }
    });
    view = finder.findRequiredView(source, R.id.videosplt_addpoint, "field 'mAddPoint' and method 'addpoint'");
    target.mAddPoint = finder.castView(view, R.id.videosplt_addpoint, "field 'mAddPoint'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addpoint();
      }
    });
    view = finder.findRequiredView(source, R.id.videosplt_delpoint, "field 'mDelPoint' and method 'delpoint'");
    target.mDelPoint = finder.castView(view, R.id.videosplt_delpoint, "field 'mDelPoint'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delpoint();
      }
    });
    view = finder.findRequiredView(source, R.id.videosplt_save, "field 'mSave' and method 'save'");
    target.mSave = finder.castView(view, R.id.videosplt_save, "field 'mSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.save();
      }
    });
    // The toolbar container is only looked up and stored; it gets no click handler.
    view = finder.findRequiredView(source, R.id.videosplt_tbar, "field 'mTbar'");
    target.mTbar = finder.castView(view, R.id.videosplt_tbar, "field 'mTbar'");
  }

  /**
   * Clears exactly the fields that bind assigned. The listeners stay attached to the views
   * themselves.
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
