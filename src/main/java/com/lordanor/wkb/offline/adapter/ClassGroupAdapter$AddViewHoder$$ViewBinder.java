/*
 * Fills the three annotated view fields of ClassGroupAdapter.AddViewHoder from a row, looking each
 * one up by id and failing with the quoted field name when a required view is missing.
 */
package com.lordanor.wkb.offline.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.CircleImageView;

public class ClassGroupAdapter$AddViewHoder$$ViewBinder<T extends ClassGroupAdapter.AddViewHoder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.add_logo = finder.castView((View) finder.findRequiredView(source, R.id.add_logo, "field 'add_logo'"), R.id.add_logo, "field 'add_logo'");
        target.group_name = finder.castView((View) finder.findRequiredView(source, R.id.group_name, "field 'group_name'"), R.id.group_name, "field 'group_name'");
        target.ll_add_layout = finder.castView((View) finder.findRequiredView(source, R.id.ll_add_layout, "field 'll_add_layout'"), R.id.ll_add_layout, "field 'll_add_layout'");
    }

    @Override
    public void unbind(T target) {
        // Setting the fields to null drops the holder's references to the row's views once it is
        // unbound.
        target.add_logo = null;
        target.group_name = null;
        target.ll_add_layout = null;
    }
}
