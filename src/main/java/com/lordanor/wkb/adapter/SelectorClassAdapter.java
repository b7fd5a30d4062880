/*
 * Lists class names with header rows between them. Beans of type 0 become selectable name chips
 * and every other type becomes a title row. Each chip's look comes from the bean's isSelect flag,
 * and a tap passes the bound position to the listener. The adapter never changes the flags itself.
 */
package com.lordanor.wkb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.entity.ClassNameBean;

import java.util.List;

public class SelectorClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<ClassNameBean> classNames;

    SelectorItemClickListener itemClickListener;


    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_class_title);
        }
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        private final TextView classNameText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            classNameText = itemView.findViewById(R.id.tv_class_name);
        }
    }

    public SelectorClassAdapter(Context context, List<ClassNameBean> classNames) {
        this.context = context;
        this.classNames = classNames;
    }

    public void setItemClickListener(SelectorItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // classNames must be non-null, as its size is read directly.
        return classNames.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = classNames.get(position).getType();
        // Every non-zero bean type collapses to 1, so onCreateViewHolder only sees 0 for chips or
        // 1 for titles.
        return type == 0 ? 0 : 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ClassNameBean classNameBean = classNames.get(position);
        boolean select = classNameBean.isSelect();
        if (holder instanceof ContentViewHolder) {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            contentViewHolder.classNameText.setText(classNameBean.getClassname());
            // Both branches set background and text colour, so a recycled chip never keeps the
            // other state's look.
            if (select) {
                contentViewHolder.classNameText.setBackgroundResource(R.drawable.shape_subject_select);
                contentViewHolder.classNameText.setTextColor(Color.parseColor("#ffffff"));
            } else {
                contentViewHolder.classNameText.setBackgroundResource(R.drawable.shape_subject_bg);
                contentViewHolder.classNameText.setTextColor(Color.parseColor("#666666"));
            }
            // Only chips get a click listener; it reports the position captured at this bind.
            contentViewHolder.classNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        } else {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.titleText.setText(classNameBean.getClassname());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 inflates the chip layout, matching the 0 returned for type-0
        // beans.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_selector_title, parent, false);
            TitleViewHolder holder = new TitleViewHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_selector_class_name, parent, false);
            ContentViewHolder holder = new ContentViewHolder(view);
            return holder;
        }
    }


    public interface SelectorItemClickListener {
        void onItemClick(View view, int position);
    }

}
