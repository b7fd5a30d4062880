/*
 * RecyclerView adapter that shows lesson files. Each row has a type icon and a title cut to ten
 * characters. The list starts empty and is replaced only through refresh. Taps on a row go to the
 * ItemOnClickListener set with setOnClickListener, if one is set.
 */
package com.lordanor.wkb.lessonplan;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
    private List<LFile> files = new ArrayList<>();
    private ItemOnClickListener onClickListener;

    /**
     * Maps type codes "10" to "70" to their lesson icons. A null code or any other code falls back
     * to R.drawable.pdf, which is a different icon from the "20" lesson_pdf. For example, "30"
     * gives lesson_vedio and "99" gives pdf.
     */
    private int getIcon(String type) {
        if (type == null)
            return R.drawable.pdf;

        switch (type) {
            case "10":
                return R.drawable.lesson_ppt;
            case "20":
                return R.drawable.lesson_pdf;
            case "30":
                return R.drawable.lesson_vedio;
            case "40":
                return R.drawable.lesson_question;
            case "50":
                return R.drawable.lesson_image;
            case "60":
                return R.drawable.lesson_paper;
            case "70":
                return R.drawable.lesson_audio;
        }
        return R.drawable.pdf;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is captured as final so each row's click handler passes its own file.
        final LFile file = files.get(position);

        holder.type.setImageResource(getIcon(file.getType()));

        String name = file.getTitle();
        // Expects a non-null title. A 14-character title shows only its first 10 characters, and
        // titles of 10 or fewer are shown in full.
        if (name.length() > 10) {
            name = name.substring(0, 10);
        }
        holder.name.setText(name);
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (onClickListener != null)
                    onClickListener.onClick(file);
            }
        });
    }

    @Override
    public FileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lfile_item_, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws every row.
     */
    public void refresh(List<LFile> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    public void setOnClickListener(ItemOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView type;
        TextView name;
        LinearLayout wrapper;

        public ViewHolder(View itemView) {
            super(itemView);
            wrapper = (LinearLayout) itemView.findViewById(R.id.lfile_item);
            type = (ImageView) itemView.findViewById(R.id.type);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
