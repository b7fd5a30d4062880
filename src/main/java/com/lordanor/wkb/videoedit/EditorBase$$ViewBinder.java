/*
 * Wires an EditorBase screen to its layout. bind looks up each required view by id and casts it
 * into the matching public field. It also attaches debounced click listeners that forward to play,
 * back, reset and exact. unbind later nulls the eight view fields. bind must run before EditorBase
 * touches any of those fields, and a view missing from the layout makes the required lookup fail
 * instead of leaving a null field.
 */
package com.lordanor.wkb.videoedit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.lordanor.wkb.R;
import com.lordanor.wkb.videoedit.utils.Scaler;
import com.universalvideoview.UniversalVideoView;

// Generated code from Butter Knife. Do not modify!
public class EditorBase$$ViewBinder<T extends EditorBase> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.video_wrapper, "field 'mVideoWrapper'");
    target.mVideoWrapper = finder.castView(view, R.id.video_wrapper, "field 'mVideoWrapper'");
    view = finder.findRequiredView(source, R.id.video_player, "field 'mVideoPlayer'");
    target.mVideoPlayer = finder.castView(view, R.id.video_player, "field 'mVideoPlayer'");
    // One lookup of the play view serves both the mPlay field and its click handler.
    view = finder.findRequiredView(source, R.id.play, "field 'mPlay' and method 'play'");
    target.mPlay = finder.castView(view, R.id.play, "field 'mPlay'");
    // Butter Knife's debouncing listener ignores further clicks until the current one has been
    // handled, so rapid taps call target.play() once instead of toggling playback back and forth.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.play();
      }
    });
    view = finder.findRequiredView(source, R.id.current_time, "field 'mCurrentTime'");
    target.mCurrentTime = finder.castView(view, R.id.current_time, "field 'mCurrentTime'");
    view = finder.findRequiredView(source, R.id.total_time, "field 'mTotalTime'");
    target.mTotalTime = finder.castView(view, R.id.total_time, "field 'mTotalTime'");
    view = finder.findRequiredView(source, R.id.scaler, "field 'mTimeline'");
    target.mTimeline = finder.castView(view, R.id.scaler, "field 'mTimeline'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    // back, reset and exact are click targets only; their views are not kept in fields, so unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.reset, "method 'reset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reset();
      }
    });
    view = finder.findRequiredView(source, R.id.exact, "method 'exact'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.exact();
      }
    });
  }

  /**
   * Only the field references are cleared here; the click listeners set in bind stay attached to
   * their views.
   */
  @Override public void unbind(T target) {
    target.loading = null;
    target.mVideoWrapper = null;
    target.mVideoPlayer = null;
    target.mPlay = null;
    target.mCurrentTime = null;
    target.mTotalTime = null;
    target.mTimeline = null;
    target.mProgressBar = null;
  }
}
