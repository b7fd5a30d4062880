/*
 * Extends the parent binder for VideoConcat. bind first runs the parent binding, then stores the
 * video_list view and attaches debounced reset and save handlers. unbind clears the parent's
 * fields first, then videoList.
 */
package com.lordanor.wkb.videoedit;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

// Generated code from Butter Knife. Do not modify!
public class VideoConcat$$ViewBinder<T extends VideoConcat> extends VideoPlayer$$ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.video_list, "field 'videoList'");
    target.videoList = finder.castView(view, R.id.video_list, "field 'videoList'");
    // This runs after super.bind, so this listener replaces any earlier one on the same reset view
    // and clicks reach VideoConcat.reset.
    view = finder.findRequiredView(source, R.id.reset, "method 'reset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reset();
      }
    });
    view = finder.findRequiredView(source, R.id.save, "method 'save'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.videoList = null;
  }
}
