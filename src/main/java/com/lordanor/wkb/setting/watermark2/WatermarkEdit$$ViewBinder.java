/*
 * Wires WatermarkEdit's layout to the activity. bind looks up each required view by id in source,
 * stores seven of them in the target's fields and attaches debounced click listeners that call the
 * target's handlers. unbind clears those fields again. The reset, close and save controls get only
 * a listener and no field.
 */
package com.lordanor.wkb.setting.watermark2;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class WatermarkEdit$$ViewBinder<T extends WatermarkEdit> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description if the id is missing from the layout.
        // The same view is then cast to the field's type and given its click listener.
        view = (View) finder.findRequiredView(source, R.id.wm_text, "field 'wmText' and method 'setText'");
        target.wmText = finder.castView(view, R.id.wm_text, "field 'wmText'");
        // DebouncingOnClickListener drops repeat taps that arrive before the first one is handled,
        // so a double tap does not run setText twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.setText();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.wm_picture, "field 'wmPicture' and method 'setPicture'");
        target.wmPicture = finder.castView(view, R.id.wm_picture, "field 'wmPicture'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.setPicture();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.wm_preview, "field 'previewWrap'");
        target.previewWrap = finder.castView(view, R.id.wm_preview, "field 'previewWrap'");
        view = (View) finder.findRequiredView(source, R.id.wm_settings, "field 'settingsWrap'");
        target.settingsWrap = finder.castView(view, R.id.wm_settings, "field 'settingsWrap'");
        view = (View) finder.findRequiredView(source, R.id.size_1, "field 'size1' and method 'changeSize'");
        target.size1 = finder.castView(view, R.id.size_1, "field 'size1'");
        // All three size views share changeSize and pass the tapped view along, and changeSize
        // switches on that view's id to pick the ratio.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.changeSize(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.size_43, "field 'size43' and method 'changeSize'");
        target.size43 = finder.castView(view, R.id.size_43, "field 'size43'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.changeSize(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.size_169, "field 'size169' and method 'changeSize'");
        target.size169 = finder.castView(view, R.id.size_169, "field 'size169'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.changeSize(p0);
            }
        });
        // wm_reset, title_left and title_right need no field, only a handler. The close called
        // here is the no-argument overload, which leaves without saving.
        view = (View) finder.findRequiredView(source, R.id.wm_reset, "method 'reset'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.reset();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.title_left, "method 'close'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.close();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.title_right, "method 'save'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.save();
            }
        });
    }

    /**
     * Clears only the seven field references that bind assigned; the listeners attached in bind
     * are not removed here.
     */
    @Override public void unbind(T target) {
        target.wmText = null;
        target.wmPicture = null;
        target.previewWrap = null;
        target.settingsWrap = null;
        target.size1 = null;
        target.size43 = null;
        target.size169 = null;
    }
}
