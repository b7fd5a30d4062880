/*
 * Wires the camera screen's views to the activity. bind looks up each required view by id, casts
 * it to its field's type and stores it. It also gives the close, shutter and camera-swap views a
 * debouncing click listener, and each of these forwards to onViewClicked, which tells them apart
 * by view id. unbind clears the same six fields, so the activity stops holding the views.
 */
package com.lordanor.wkb.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

import net.calritix.camerapreview.GLSurfaceViewRender;

public class CameraViewActivity$$ViewBinder<T extends CameraViewActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The description strings name the field (and method) being bound and appear only in the
        // error raised when a view is missing or has the wrong type.
        target.sufRender = (GLSurfaceViewRender)finder.castView((View)finder.findRequiredView(source, R.id.suf_render, "field 'sufRender'"), R.id.suf_render, "field 'sufRender'");
        // One lookup serves both the field and the click listener, so the same View instance is
        // cast, stored and given the listener.
        View view = (View)finder.findRequiredView(source, R.id.tv_close, "field 'tvClose' and method 'onViewClicked'");
        target.tvClose = (TextView)finder.castView(view, R.id.tv_close, "field 'tvClose'");
        // The debouncing listener ignores a rapid repeat click, which keeps a double tap from
        // reaching onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.iv_tack_picture, "field 'ivTakePicture' and method 'onViewClicked'");
        target.ivTakePicture = (ImageView)finder.castView(view, R.id.iv_tack_picture, "field 'ivTakePicture'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.iv_swap_camera, "field 'ivSwapCamera' and method 'onViewClicked'");
        target.ivSwapCamera = (ImageView)finder.castView(view, R.id.iv_swap_camera, "field 'ivSwapCamera'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mZoomSeekBar = (SeekBar)finder.castView((View)finder.findRequiredView(source, R.id.seek_zoom, "field 'mZoomSeekBar'"), R.id.seek_zoom, "field 'mZoomSeekBar'");
        target.fl_layout = (FrameLayout)finder.castView((View)finder.findRequiredView(source, R.id.fl_layout, "field 'fl_layout'"), R.id.fl_layout, "field 'fl_layout'");
    }

    @Override
    public void unbind(T target) {
        // Nulls every reference set in bind, in the same order.
        target.sufRender = null;
        target.tvClose = null;
        target.ivTakePicture = null;
        target.ivSwapCamera = null;
        target.mZoomSeekBar = null;
        target.fl_layout = null;
    }
}
