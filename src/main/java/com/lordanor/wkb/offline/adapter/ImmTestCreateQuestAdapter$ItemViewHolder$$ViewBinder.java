/*
 * Fills each view field of an ImmTestCreateQuestAdapter.ItemViewHolder from a row view and later
 * clears them. bind looks up each of the eight ids in source through the ButterKnife Finder,
 * requires that view to exist and casts it to the field's type. The quoted field name goes into
 * the error raised when a view is missing or has the wrong type. unbind sets the same eight fields
 * back to null, so the holder no longer refers to the row's views.
 */
package com.lordanor.wkb.offline.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.offline.view.ImmTestQuestOptions;

public class ImmTestCreateQuestAdapter$ItemViewHolder$$ViewBinder<T extends ImmTestCreateQuestAdapter.ItemViewHolder>
        implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, T holder, Object source)
    {
        // findRequiredView fails rather than returning null, so every field is non-null once bind
        // returns.
        holder.rg_type = (RadioGroup) finder.castView((View) finder.findRequiredView(source, R.id.rg_type, "field 'rg_type'"), R.id.rg_type, "field 'rg_type'");
        holder.im_options = (ImmTestQuestOptions) finder.castView((View) finder.findRequiredView(source, R.id.im_options, "field 'im_options'"), R.id.im_options, "field 'im_options'");
        holder.iv_add_option = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_add_option, "field 'iv_add_option'"), R.id.iv_add_option, "field 'iv_add_option'");
        holder.iv_remove_option = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_remove_option, "field 'iv_remove_option'"), R.id.iv_remove_option, "field 'iv_remove_option'");
        holder.tv_index = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_index, "field 'tv_index'"), R.id.tv_index, "field 'tv_index'");
        holder.rb_single = (RadioButton) finder.castView((View) finder.findRequiredView(source, R.id.rb_single, "field 'rb_single'"), R.id.rb_single, "field 'rb_single'");
        holder.rb_multiple = (RadioButton) finder.castView((View) finder.findRequiredView(source, R.id.rb_multiple, "field 'rb_multiple'"), R.id.rb_multiple, "field 'rb_multiple'");
        holder.iv_delete = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_delete, "field 'iv_delete'"), R.id.iv_delete, "field 'iv_delete'");
    }

    @Override
    public void unbind(T holder)
    {
        // Clears exactly the set of fields that bind fills, so a field added to bind needs a
        // matching line here.
        holder.rg_type = null;
        holder.im_options = null;
        holder.iv_add_option = null;
        holder.iv_remove_option = null;
        holder.tv_index = null;
        holder.rb_single = null;
        holder.rb_multiple = null;
        holder.iv_delete = null;
    }
}
