/*
 * Wires the splitting screen's cut, revoke and save buttons to the matching target methods, after
 * the parent binder has bound the shared views on the same target.
 */
package com.lordanor.wkb.videoedit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class VideoSplitter$$ViewBinder<T extends com.lordanor.wkb.videoedit.VideoSplitter> extends EditorBase$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Parent bindings come first. unbind below likewise only defers to the parent, because no
    // fields are stored here.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.cut, "method 'cut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cut();
      }
    });
    view = finder.findRequiredView(source, R.id.revoke, "method 'revoke'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.revoke();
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

  }
}
