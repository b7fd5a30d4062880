/*
 * Connects the activity's two toolbar buttons to its click handlers. bind finds the help and
 * excellent-lesson views in the source and gives each a debouncing listener that calls
 * target.showHelp() or target.showExcellent(). unbind has nothing to undo, because bind assigns no
 * fields on the target.
 */
package com.lordanor.wkb.hbtestlib;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class HBTestLib$$ViewBinder<T extends HBTestLib> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tbar_help, "method 'showHelp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showHelp();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_excellentlesson, "method 'showExcellent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showExcellent();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
