/*
 * Shows subject names as selectable chips of a single view type, reusing the class-name chip
 * layout. Each bean's isSelect flag chooses the white-on-selected or grey-on-plain style. A tap
 * passes the bound position to the listener. The adapter never changes the flags, so the caller
 * must update them and notify before a tap shows any visual change.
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
import com.lordanor.wkb.entity.SubjectNameBean;

import java.util.List;

public class SubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<SubjectNameBean> subjectList;

    SubjectItemClickListener itemClickListener;


    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_class_name);
        }
    }

    public SubjectAdapter(Context context, List<SubjectNameBean> subjectList) {
        this.context = context;
        this.subjectList = subjectList;
    }

    public void setItemClickListener(SubjectItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // subjectList must be non-null, as its size is read directly.
        return subjectList.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast always holds because onCreateViewHolder returns only ContentViewHolder.
        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
        SubjectNameBean nameBean = subjectList.get(position);
        contentViewHolder.nameText.setText(nameBean.getSubjectName());
        // Both states set background and text colour, so recycled chips drop the other state's
        // style.
        if (nameBean.isSelect()) {
            contentViewHolder.nameText.setBackgroundResource(R.drawable.shape_subject_select);
            contentViewHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            contentViewHolder.nameText.setBackgroundResource(R.drawable.shape_subject_bg);
            contentViewHolder.nameText.setTextColor(Color.parseColor("#666666"));
        }
        // The position is captured at bind time and stays current only until items move without a
        // rebind.
        contentViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the constructor's context and the chip layout that SelectorClassAdapter also
        // inflates, which must contain tv_class_name.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_selector_class_name, parent, false);
        ContentViewHolder holder = new ContentViewHolder(view);
        return holder;
    }


    public interface SubjectItemClickListener {
        void onItemClick(View view, int position);
    }

}
