/*
 * Connects the four views of the LocalVideoPlay2 layout to that activity's fields by resource id,
 * and sends debounced taps on the zoom view to its zoom method. Each lookup is required, so a
 * missing id fails while binding. unbind clears only the fields.
 */
package com.lordanor.wkb.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class LocalVideoPlay2$$ViewBinder<T extends LocalVideoPlay2> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.video_player, "field 'mVideoPlayer'");
        target.mVideoPlayer = finder.castView(view, R.id.video_player, "field 'mVideoPlayer'");
        view = finder.findRequiredView(source, R.id.tbar, "field 'mTbar'");
        target.mTbar = finder.castView(view, R.id.tbar, "field 'mTbar'");
        view = finder.findRequiredView(source, R.id.close, "field 'mClose'");
        target.mClose = finder.castView(view, R.id.close, "field 'mClose'");
        view = finder.findRequiredView(source, R.id.zoom, "field 'mZoom' and method 'zoom'");
        target.mZoom = finder.castView(view, R.id.zoom, "field 'mZoom'");
        // The debouncing listener collapses rapid repeated taps, so one burst toggles zoom only
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.zoom();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mVideoPlayer = null;
        target.mTbar = null;
        target.mClose = null;
        target.mZoom = null;
    }
}
