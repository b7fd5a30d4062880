/*
 * Connects a player screen's layout to its fields and buttons. Each id is looked up as a required
 * view, cast to the field's declared type and stored on the target, and the play and back views
 * also get click listeners calling play and back. unbind clears only the stored fields.
 */
package com.lordanor.wkb.videoedit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class VideoPlayer$$ViewBinder<T extends com.lordanor.wkb.videoedit.VideoPlayer> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the description string when the id is absent, so
    // the layout must contain every one of these views.
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = (android.widget.LinearLayout) finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.video_wrapper, "field 'mVideoWrapper'");
    target.mVideoWrapper = (android.widget.LinearLayout) finder.castView(view, R.id.video_wrapper, "field 'mVideoWrapper'");
    view = finder.findRequiredView(source, R.id.video_player, "field 'mVideoPlayer'");
    target.mVideoPlayer = (com.universalvideoview.UniversalVideoView) finder.castView(view, R.id.video_player, "field 'mVideoPlayer'");
    // The play view is both stored in mPlay and given a click handler, hence the combined
    // description.
    view = finder.findRequiredView(source, R.id.play, "field 'mPlay' and method 'play'");
    target.mPlay = (android.widget.ImageView) finder.castView(view, R.id.play, "field 'mPlay'");
    // The debouncing listener drops clicks that arrive before its short re-enable post runs, so a
    // fast double tap calls play only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.play();
      }
    });
    view = finder.findRequiredView(source, R.id.current_time, "field 'mCurrentTime'");
    target.mCurrentTime = (android.widget.TextView) finder.castView(view, R.id.current_time, "field 'mCurrentTime'");
    view = finder.findRequiredView(source, R.id.total_time, "field 'mTotalTime'");
    target.mTotalTime = (android.widget.TextView) finder.castView(view, R.id.total_time, "field 'mTotalTime'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = (com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar) finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    // Back is not stored in a field, so only these seven references need clearing.
    target.loading = null;
    target.mVideoWrapper = null;
    target.mVideoPlayer = null;
    target.mPlay = null;
    target.mCurrentTime = null;
    target.mTotalTime = null;
    target.mProgressBar = null;
  }
}
