/*
 * Fills HBRecording's two view fields from its layout and clears them again. bind looks up
 * wkbwrapper and top_tbar as required views and casts them. The quoted field name appears in the
 * error if a view is absent or of the wrong type. unbind sets both fields to null.
 */
package com.lordanor.wkb.hbtestlib;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.hbtestlib.view.TopToolbar;
import com.lordanor.wkb.view.WkbWrapper;

public class HBRecording$$ViewBinder<T extends HBRecording> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.wkbwrapper, "field 'mWkbWrapper'");
        target.mWkbWrapper = (WkbWrapper) finder.castView(view, R.id.wkbwrapper, "field 'mWkbWrapper'");
        view = (View) finder.findRequiredView(source, R.id.top_tbar, "field 'mTopToolbar'");
        target.mTopToolbar = (TopToolbar) finder.castView(view, R.id.top_tbar, "field 'mTopToolbar'");
    }

    @Override
    public void unbind(T target) {
        target.mWkbWrapper = null;
        target.mTopToolbar = null;
    }
}
