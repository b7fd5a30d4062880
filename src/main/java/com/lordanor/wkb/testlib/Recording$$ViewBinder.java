/*
 * Assigns Recording's two bound views by id and clears them again, following ButterKnife's
 * generated binder pattern. findRequiredView throws if either id is missing from the layout, so
 * bind fails instead of leaving a field null.
 */
package com.lordanor.wkb.testlib;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.testlib.view.TopToolbar;
import com.lordanor.wkb.view.WkbWrapper;

public class Recording$$ViewBinder<T extends Recording> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mWkbWrapper = (WkbWrapper) finder.castView((View) finder.findRequiredView(source, R.id.wkbwrapper, "field 'mWkbWrapper'"), R.id.wkbwrapper, "field 'mWkbWrapper'");
        target.mTopToolbar = (TopToolbar) finder.castView((View) finder.findRequiredView(source, R.id.top_tbar, "field 'mTopToolbar'"), R.id.top_tbar, "field 'mTopToolbar'");
    }

    @Override
    public void unbind(T target) {
        target.mWkbWrapper = null;
        target.mTopToolbar = null;
    }
}
