/*
 * Binds the dictionary screen's views into the target's fields and wires its close and insert
 * buttons. bind looks up each required view by id, casts it into the matching field and sets
 * debounced click listeners that call the target's close and insert methods. unbind clears the
 * four view fields.
 */
package com.lordanor.wkb.ui.dict;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class DictActivity$$ViewBinder<T extends com.lordanor.wkb.ui.dict.DictActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // member in that error.
    view = finder.findRequiredView(source, R.id.keywords, "field 'searchBox'");
    target.searchBox = finder.castView(view, R.id.keywords, "field 'searchBox'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'wordsList'");
    target.wordsList = finder.castView(view, R.id.recyclerview, "field 'wordsList'");
    view = finder.findRequiredView(source, R.id.worddetail, "field 'detailWrapper'");
    target.detailWrapper = finder.castView(view, R.id.worddetail, "field 'detailWrapper'");
    view = finder.findRequiredView(source, R.id.toolsbar, "field 'toolsbar'");
    target.toolsbar = finder.castView(view, R.id.toolsbar, "field 'toolsbar'");
    view = finder.findRequiredView(source, R.id.close, "method 'close'");
    // DebouncingOnClickListener drops clicks that arrive right after an accepted one, so a double
    // tap calls close once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.insert, "method 'insert'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.insert();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the view fields are cleared; the click listeners stay attached to their views.
    target.searchBox = null;
    target.wordsList = null;
    target.detailWrapper = null;
    target.toolsbar = null;
  }
}
