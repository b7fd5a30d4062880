/*
 * Connects an ItemViewHolder's four view fields to the views with matching ids under source, and
 * clears them again on unbind.
 */
package com.lordanor.wkb.offline.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

public class SingleStudentAnswerDetailAdapter$ItemViewHolder$$ViewBinder<T extends SingleStudentAnswerDetailAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T t, Object source) {
        // Each lookup goes through the ButterKnife Finder, which requires the id to be present
        // under source, and the description string names the field when it is not.
        t.tv_submit_answer = finder.castView((View) finder.findRequiredView(source, R.id.tv_submit_answer, "field 'tv_submit_answer'"), R.id.tv_submit_answer, "field 'tv_submit_answer'");
        t.tv_index = finder.castView((View) finder.findRequiredView(source, R.id.tv_index, "field 'tv_index'"), R.id.tv_index, "field 'tv_index'");
        t.iv_t_f = finder.castView((View) finder.findRequiredView(source, R.id.iv_t_f, "field 'iv_t_f'"), R.id.iv_t_f, "field 'iv_t_f'");
        t.tv_answer = finder.castView((View) finder.findRequiredView(source, R.id.tv_answer, "field 'tv_answer'"), R.id.tv_answer, "field 'tv_answer'");
    }

    @Override
    public void unbind(T t) {
        // Setting the same four fields back to null drops the holder's references to the views
        // once it is unbound.
        t.tv_submit_answer = null;
        t.tv_index = null;
        t.iv_t_f = null;
        t.tv_answer = null;
    }

}
