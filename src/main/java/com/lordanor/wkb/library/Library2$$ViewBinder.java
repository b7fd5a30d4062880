/*
 * Binds the four annotated view fields of Library2 by resource id: bind finds each id in the
 * source and casts it to the field's type, and unbind sets the same fields back to null so the
 * activity no longer holds the views.
 */
package com.lordanor.wkb.library;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

public class Library2$$ViewBinder<T extends Library2> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tbar, "field 'tbar'");
        target.tbar = finder.castView(view, R.id.tbar, "field 'tbar'");
        view = finder.findRequiredView(source, R.id.weike_storeinfo, "field 'mStorageInfoView'");
        target.mStorageInfoView = finder.castView(view, R.id.weike_storeinfo, "field 'mStorageInfoView'");
        view = finder.findRequiredView(source, R.id.weike_storenotice_bar, "field 'mNoticeView'");
        target.mNoticeView = finder.castView(view, R.id.weike_storenotice_bar, "field 'mNoticeView'");
        view = finder.findRequiredView(source, R.id.weike_list, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.weike_list, "field 'mRecyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.tbar = null;
        target.mStorageInfoView = null;
        target.mNoticeView = null;
        target.mRecyclerView = null;
    }
}
