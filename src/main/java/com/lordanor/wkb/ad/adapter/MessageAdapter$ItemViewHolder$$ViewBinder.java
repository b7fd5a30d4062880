/*
 * Links a message row holder's fields to its layout views. bind finds each view by id through the
 * ButterKnife Finder and casts title and time to AppCompatTextView. unbind sets the same three
 * fields back to null.
 */
package com.lordanor.wkb.ad.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

public class MessageAdapter$ItemViewHolder$$ViewBinder<T extends MessageAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails, naming the field, when the id is absent from the layout.
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
        target.tv_title = (AppCompatTextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
        view = finder.findRequiredView(source, R.id.tv_time, "field 'tv_time'");
        target.tv_time = (AppCompatTextView) finder.castView(view, R.id.tv_time, "field 'tv_time'");
        view = finder.findRequiredView(source, R.id.dot, "field 'dot'");
        target.dot = view;
    }

    @Override
    public void unbind(T target) {
        target.tv_title = null;
        target.tv_time = null;
        target.dot = null;
    }
}
