/*
 * Wires the cut-editing screen's buttons to its handler methods. The parent binder first binds the
 * same target; then four views found by id each get a click listener that calls cut, delete,
 * revoke or save on the target.
 */
package com.lordanor.wkb.videoedit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class VideoCut$$ViewBinder<T extends com.lordanor.wkb.videoedit.VideoCut> extends EditorBase$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Runs first so the parent's views and listeners are in place before these buttons are wired.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.cut, "method 'cut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cut();
      }
    });
    view = finder.findRequiredView(source, R.id.delete, "method 'delete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delete();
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
    // Only defers to the parent, because this binder stores no views in fields.
    super.unbind(target);

  }
}
