/*
 * Wires the views of an ImmTestCreateQuestDialog to its fields and click handler, and clears those
 * fields again. The bind method looks up each view in the given source, casts it into the matching
 * target field, and for the five clickable ones attaches a debounced listener that forwards to the
 * target's click method. The unbind method nulls the same six fields, so bind must run before they
 * are used.
 */
package com.lordanor.wkb.offline.dialog;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class ImmTestCreateQuestDialog$$ViewBinder<T extends com.lordanor.wkb.offline.dialog.ImmTestCreateQuestDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the source, and the quoted description
    // becomes part of that error message.
    view = finder.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'click'");
    // castView converts to the declared field type, here ImageView, reporting the same description
    // if the cast fails.
    target.iv_close = finder.castView(view, R.id.iv_close, "field 'iv_close'");
    // DebouncingOnClickListener drops rapid repeat taps, so one quick double tap reaches click
    // only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.click(v);
        }
      });
    // The list is bound as a field only, with no click listener, so it is not routed to click.
    view = finder.findRequiredView(source, R.id.rv, "field 'rv'");
    target.rv = finder.castView(view, R.id.rv, "field 'rv'");
    view = finder.findRequiredView(source, R.id.iv_add, "field 'iv_add' and method 'click'");
    target.iv_add = finder.castView(view, R.id.iv_add, "field 'iv_add'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.click(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_start, "field 'tv_start' and method 'click'");
    // The start label gets a listener here, but disableStart and enableStart in the dialog toggle
    // its clickable flag at runtime.
    target.tv_start = finder.castView(view, R.id.tv_start, "field 'tv_start'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.click(v);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_edit, "field 'iv_edit' and method 'click'");
    target.iv_edit = finder.castView(view, R.id.iv_edit, "field 'iv_edit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.click(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_complete, "field 'tv_complete' and method 'click'");
    target.tv_complete = finder.castView(view, R.id.tv_complete, "field 'tv_complete'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.click(v);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the listeners set in bind stay on the views
    // themselves.
    target.iv_close = null;
    target.rv = null;
    target.iv_add = null;
    target.tv_start = null;
    target.iv_edit = null;
    target.tv_complete = null;
  }
}
