/*
 * Lists selectable items with logo, name and a check icon. Tapping the icon flips the item's
 * checked flag and reports the new state to OnClickListener, so any number of items may be
 * checked. single() instead keeps only the items matching one id checked and redraws. Checked
 * state is stored on the SelectItem objects, and the constructor's screen size decides for each
 * holder whether its controls are shrunk.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.offline.entity.SelectItem;
import com.lordanor.wkb.view.CircleImageView;

import java.util.Vector;

public class SelectItemAdapter extends RecyclerView.Adapter<SelectItemAdapter.ViewHolder> {

    private OnClickListener onClickListener;
    private Vector<SelectItem> selectItems = new Vector<>();

    /**
     * Read only in the ViewHolder constructor, which as an inner class sees this adapter's field.
     * Holders are created after the adapter is constructed, so the value is set by then.
     */
    private float screenSize ;//屏幕尺寸，不大于 7 时缩小条目控件
    public SelectItemAdapter(float screenSize) {
        this.screenSize =  screenSize;
    }


    /**
     * Replaces the contents with the given items. The item objects are shared, so flags set
     * through this adapter show in the caller's items too.
     */
    public void addAllData(Vector<SelectItem> selectItems) {
        this.selectItems.clear();
        this.selectItems.addAll(selectItems);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return selectItems.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SelectItem selectItem = selectItems.get(position);

        // Items with an empty or null logo URL get a default class drawable instead of a Glide
        // load.
        if (TextUtils.isEmpty(selectItem.getLogo())) {
            holder.logo.setImageResource(R.drawable.class_default_logo);
        } else {
            Glide.with(BaseApplication.context()).load(selectItem.getLogo()).into(holder.logo);
        }

        holder.name.setText(selectItem.getName());
        // The icon is set from the stored flag on every bind, so a recycled holder shows this
        // item's state rather than the previous one's.
        holder.check.setImageResource(selectItem.isChecked() ? R.drawable.checked_hook_green : R.drawable.unchecked);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon change even with no listener set; the two early returns only
                // skip the callback.
                boolean checked = false;
                if (selectItem.isChecked()){
                    holder.check.setImageResource(R.drawable.unchecked);
                    checked = false ;
                    selectItem.setChecked(false);
                    if (onClickListener == null) return ;
                } else {
                    holder.check.setImageResource(R.drawable.checked_hook_green);
                    checked= true ;
                    selectItem.setChecked(true);
                    if (onClickListener == null) return ;
                }

               onClickListener.onClick(selectItem, checked);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_select_item_, parent, false);
        return new ViewHolder(view);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Matches by getId. Every item whose id matches is checked and every other item is unchecked,
     * so with no match all items end up unchecked.
     */
    public void single(SelectItem selectItem) {
        for (SelectItem item : selectItems) {
            if (item.getId() == selectItem.getId()) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
        this.notifyDataSetChanged();
    }

    public interface OnClickListener {
        void onClick(SelectItem selectItem, boolean checked);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView logo;
        public TextView name;
        public ImageView check;

        public ViewHolder(View itemView) {
            super(itemView);
            logo = (CircleImageView) itemView.findViewById(R.id.item_logo);
            name = (TextView) itemView.findViewById(R.id.item_name);
            check = (ImageView) itemView.findViewById(R.id.item_check);

            // For a screen size of 7 or less, the logo becomes 32x32 dp, the name becomes 118 dp
            // wide by 32 dp high with 16 sp text, and the check icon becomes 24x24 dp. Larger
            // sizes keep the layout's own dimensions. The casts require each view's layout params
            // to be LinearLayout.LayoutParams, or they throw ClassCastException.
            if(screenSize <= 7f){
                LinearLayout.LayoutParams  logo_l =(LinearLayout.LayoutParams) logo.getLayoutParams();
                logo_l.width = ScreenUtils2.dpToPx(32f);
                logo_l.height = ScreenUtils2.dpToPx(32f);
                logo.setLayoutParams(logo_l);

                LinearLayout.LayoutParams  name_l =(LinearLayout.LayoutParams) name.getLayoutParams();
                name_l.width = ScreenUtils2.dpToPx(118f);
                name_l.height = ScreenUtils2.dpToPx(32f);
                name.setLayoutParams(name_l);

                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                LinearLayout.LayoutParams  check_l =(LinearLayout.LayoutParams) check.getLayoutParams();
                check_l.width = ScreenUtils2.dpToPx(24f);
                check_l.height = ScreenUtils2.dpToPx(24f);
                check.setLayoutParams(check_l);
            }

        }
    }
}
