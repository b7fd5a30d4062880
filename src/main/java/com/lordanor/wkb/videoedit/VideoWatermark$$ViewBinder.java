/*
 * Connects the VideoWatermark screen's views to its fields and its buttons to its methods. bind
 * first lets the VideoPlayer binder attach the inherited views. It then looks up each watermark
 * view by id, stores it in the matching public field, and hooks six buttons to screen methods.
 * unbind clears those eight fields so the screen no longer holds the views after release.
 */
package com.lordanor.wkb.videoedit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class VideoWatermark$$ViewBinder<T extends VideoWatermark> extends VideoPlayer$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Parent views are bound first, so the fields VideoPlayer needs are ready before any watermark
    // view or listener is wired.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent, so every
    // id here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.watermarkview, "field 'watermarkView'");
    target.watermarkView = finder.castView(view, R.id.watermarkview, "field 'watermarkView'");
    view = finder.findRequiredView(source, R.id.styletools, "field 'styletools'");
    target.styletools = finder.castView(view, R.id.styletools, "field 'styletools'");
    view = finder.findRequiredView(source, R.id.ll_input, "field 'll_input'");
    target.ll_input = finder.castView(view, R.id.ll_input, "field 'll_input'");
    view = finder.findRequiredView(source, R.id.ll_input_mask, "field 'll_input_mask'");
    target.ll_input_mask = finder.castView(view, R.id.ll_input_mask, "field 'll_input_mask'");
    view = finder.findRequiredView(source, R.id.et_input, "field 'et_input'");
    target.et_input = finder.castView(view, R.id.et_input, "field 'et_input'");
    view = finder.findRequiredView(source, R.id.ll_paint_color, "field 'll_paint_color'");
    target.ll_paint_color = finder.castView(view, R.id.ll_paint_color, "field 'll_paint_color'");
    view = finder.findRequiredView(source, R.id.ll_paint_color_mask, "field 'll_paint_color_mask'");
    target.ll_paint_color_mask = finder.castView(view, R.id.ll_paint_color_mask, "field 'll_paint_color_mask'");
    view = finder.findRequiredView(source, R.id.sb_transparency, "field 'opacityBar'");
    target.opacityBar = finder.castView(view, R.id.sb_transparency, "field 'opacityBar'");
    view = finder.findRequiredView(source, R.id.wm_picture, "method 'selectPicture'");
    // DebouncingOnClickListener ignores a click that arrives right after another handled click, so
    // a fast double tap calls selectPicture once; the other five buttons use the same wrapper.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.selectPicture();
      }
    });
    view = finder.findRequiredView(source, R.id.wm_text, "method 'editText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.editText();
      }
    });
    view = finder.findRequiredView(source, R.id.stylesubmit, "method 'hideStyleToolBar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.hideStyleToolBar();
      }
    });
    view = finder.findRequiredView(source, R.id.reset, "method 'reset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.reset();
      }
    });
    view = finder.findRequiredView(source, R.id.wm_setting, "method 'setting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.setting();
      }
    });
    view = finder.findRequiredView(source, R.id.save, "method 'save'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.save();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the eight fields are cleared; the click listeners set in bind stay on their views and
    // still reference target.
    super.unbind(target);

    target.watermarkView = null;
    target.styletools = null;
    target.ll_input = null;
    target.ll_input_mask = null;
    target.et_input = null;
    target.ll_paint_color = null;
    target.ll_paint_color_mask = null;
    target.opacityBar = null;
  }
}
