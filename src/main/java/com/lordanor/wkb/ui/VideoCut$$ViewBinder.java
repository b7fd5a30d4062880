/*
 * Connects the VideoCut screen's layout to its fields and click methods. bind looks up each view
 * by resource id in the given source, casts it to the field's declared type and stores it on the
 * target. For six of those views it also installs a click listener that calls the matching method
 * on the target. unbind clears the same fifteen fields. bind must run after the layout exists and
 * before any of those fields or methods are used.
 */
package com.lordanor.wkb.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.VideoCutPoint;
import com.universalvideoview.UniversalVideoView;

/**
 * Typed on T extends VideoCut so the binding also serves subclasses of the screen. The fields it
 * writes must stay visible to this package.
 */
public class VideoCut$$ViewBinder<T extends VideoCut> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup is required: if an id is missing from the source, findRequiredView fails, and
     * the quoted text names the field or method it was for. The local view is reused so a listener
     * can be set on the view just stored.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.videocut_videoView, "field 'mVideoView'");
        target.mVideoView = finder.castView(view, R.id.videocut_videoView, "field 'mVideoView'");
        view = finder.findRequiredView(source, R.id.videocut_btn, "field 'mBtns' and method 'play'");
        target.mBtns = finder.castView(view, R.id.videocut_btn, "field 'mBtns'");
        // The debouncing listener filters rapid repeat taps, so one tap calls play once. target is
        // final so the anonymous listeners can reach it when a click arrives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.play();
            }
        });
        view = finder.findRequiredView(source, R.id.videocut_btn_play, "field 'mPlay'");
        target.mPlay = finder.castView(view, R.id.videocut_btn_play, "field 'mPlay'");
        view = finder.findRequiredView(source, R.id.videocut_btn_pause, "field 'mPause'");
        target.mPause = finder.castView(view, R.id.videocut_btn_pause, "field 'mPause'");
        view = finder.findRequiredView(source, R.id.videocut_media_controller, "field 'mSeekBar'");
        target.mSeekBar = finder.castView(view, R.id.videocut_media_controller, "field 'mSeekBar'");
        view = finder.findRequiredView(source, R.id.videocut_time, "field 'mTime'");
        target.mTime = finder.castView(view, R.id.videocut_time, "field 'mTime'");
        view = finder.findRequiredView(source, R.id.videocut_timeline, "field 'mTimeline'");
        target.mTimeline = finder.castView(view, R.id.videocut_timeline, "field 'mTimeline'");
        view = finder.findRequiredView(source, R.id.videocut_thumbline, "field 'mThubmLine'");
        target.mThubmLine = finder.castView(view, R.id.videocut_thumbline, "field 'mThubmLine'");
        view = finder.findRequiredView(source, R.id.videocut_points, "field 'mPoints'");
        target.mPoints = finder.castView(view, R.id.videocut_points, "field 'mPoints'");
        view = finder.findRequiredView(source, R.id.videocut_presec, "field 'mPreSec' and method 'presec'");
        target.mPreSec = finder.castView(view, R.id.videocut_presec, "field 'mPreSec'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.presec();
            }
        });
        view = finder.findRequiredView(source, R.id.videocut_nextsec, "field 'mNextSec' and method 'nextsec'");
        target.mNextSec = finder.castView(view, R.id.videocut_nextsec, "field 'mNextSec'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextsec();
            }
        });
        view = finder.findRequiredView(source, R.id.videocut_addpoint, "field 'mAddPoint' and method 'addpoint'");
        target.mAddPoint = finder.castView(view, R.id.videocut_addpoint, "field 'mAddPoint'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addpoint();
            }
        });
        view = finder.findRequiredView(source, R.id.videocut_delpoint, "field 'mDelPoint' and method 'delpoint'");
        target.mDelPoint = finder.castView(view, R.id.videocut_delpoint, "field 'mDelPoint'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.delpoint();
            }
        });
        view = finder.findRequiredView(source, R.id.videocut_save, "field 'mSave' and method 'save'");
        target.mSave = finder.castView(view, R.id.videocut_save, "field 'mSave'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.save();
            }
        });
        view = finder.findRequiredView(source, R.id.videocut_tbar, "field 'mTbar'");
        target.mTbar = finder.castView(view, R.id.videocut_tbar, "field 'mTbar'");
    }

    /**
     * Sets to null each field that bind assigned, in the same order.
     */
    @Override
    public void unbind(T target) {
        target.mVideoView = null;
        target.mBtns = null;
        target.mPlay = null;
        target.mPause = null;
        target.mSeekBar = null;
        target.mTime = null;
        target.mTimeline = null;
        target.mThubmLine = null;
        target.mPoints = null;
        target.mPreSec = null;
        target.mNextSec = null;
        target.mAddPoint = null;
        target.mDelPoint = null;
        target.mSave = null;
        target.mTbar = null;
    }
}
