/*
 * Fills the five view fields of ImmTestCreateSingleChooseAdapter.ItemViewHolder from a row view
 * and clears them again. Each lookup in bind requires a view with that id in source of the field's
 * type, and the quoted name labels any failure. unbind nulls the same five fields.
 */
package com.lordanor.wkb.offline.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.offline.view.ImmTestQuestOptions;

public class ImmTestCreateSingleChooseAdapter$ItemViewHolder$$ViewBinder<T extends ImmTestCreateSingleChooseAdapter.ItemViewHolder>
        implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, T holder, Object source)
    {
        // This row has no type radio group, so only the options, add, remove, index and delete
        // views are bound.
        holder.im_options = (ImmTestQuestOptions) finder.castView((View) finder.findRequiredView(source, R.id.im_options, "field 'im_options'"), R.id.im_options, "field 'im_options'");
        holder.iv_add_option = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_add_option, "field 'iv_add_option'"), R.id.iv_add_option, "field 'iv_add_option'");
        holder.iv_remove_option = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_remove_option, "field 'iv_remove_option'"), R.id.iv_remove_option, "field 'iv_remove_option'");
        holder.tv_index = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_index, "field 'tv_index'"), R.id.tv_index, "field 'tv_index'");
        holder.iv_delete = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_delete, "field 'iv_delete'"), R.id.iv_delete, "field 'iv_delete'");
    }

    @Override
    public void unbind(T holder)
    {
        // Must stay in step with bind, clearing each field bind sets.
        holder.im_options = null;
        holder.iv_add_option = null;
        holder.iv_remove_option = null;
        holder.tv_index = null;
        holder.iv_delete = null;
    }
}
