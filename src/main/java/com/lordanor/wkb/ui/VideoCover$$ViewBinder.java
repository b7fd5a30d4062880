/*
 * Connects VideoCover to its layout: bind looks up each view by id in source, casts it into the
 * matching field of target, and sets debounced click listeners on four views that call play,
 * titlePicture, trailerPicture and save. unbind sets the same ten fields back to null.
 */
package com.lordanor.wkb.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class VideoCover$$ViewBinder<T extends com.lordanor.wkb.ui.VideoCover> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a missing id stops binding with an error that quotes the field or
   * method description given here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videocover_videoView, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.videocover_videoView, "field 'mVideoView'");
    // One lookup fills the mBtns field and also gets the click handler that calls play.
    view = finder.findRequiredView(source, R.id.videocover_btn, "field 'mBtns' and method 'play'");
    target.mBtns = finder.castView(view, R.id.videocover_btn, "field 'mBtns'");
    // Debounced, so a burst of rapid taps is not each delivered to play.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.play();
        }
      });
    view = finder.findRequiredView(source, R.id.videocover_btn_play, "field 'mPlay'");
    target.mPlay = finder.castView(view, R.id.videocover_btn_play, "field 'mPlay'");
    view = finder.findRequiredView(source, R.id.videocover_btn_pause, "field 'mPause'");
    target.mPause = finder.castView(view, R.id.videocover_btn_pause, "field 'mPause'");
    view = finder.findRequiredView(source, R.id.videocover_media_controller, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.videocover_media_controller, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.videocover_time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.videocover_time, "field 'mTime'");
    // The title and trailer picture views are both fields and click targets, like mBtns.
    view = finder.findRequiredView(source, R.id.title_picture, "field 'mTitlePicture' and method 'titlePicture'");
    target.mTitlePicture = finder.castView(view, R.id.title_picture, "field 'mTitlePicture'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.titlePicture();
        }
      });
    view = finder.findRequiredView(source, R.id.title_duration, "field 'mTitleDuration'");
    target.mTitleDuration = finder.castView(view, R.id.title_duration, "field 'mTitleDuration'");
    view = finder.findRequiredView(source, R.id.trailer_picture, "field 'mTrailerPicture' and method 'trailerPicture'");
    target.mTrailerPicture = finder.castView(view, R.id.trailer_picture, "field 'mTrailerPicture'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.trailerPicture();
        }
      });
    view = finder.findRequiredView(source, R.id.trailer_duration, "field 'mTrailerDuration'");
    target.mTrailerDuration = finder.castView(view, R.id.trailer_duration, "field 'mTrailerDuration'");
    // The save view is never stored in a field; only its click is wired, to save.
    view = finder.findRequiredView(source, R.id.videocover_save, "method 'save'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.save();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mVideoView = null;
    target.mBtns = null;
    target.mPlay = null;
    target.mPause = null;
    target.mSeekBar = null;
    target.mTime = null;
    target.mTitlePicture = null;
    target.mTitleDuration = null;
    target.mTrailerPicture = null;
    target.mTrailerDuration = null;
  }
}
