/*
 * Binds thumbnail image file paths to list rows, each showing the image, its 1-based number and an
 * insert button. The row whose position equals Wkb's current page index gets the green border and
 * label, others the grey ones. Tapping an image reports its position to OnItemClickListener. The
 * insert button asks ProjectManager to insert a page at that position and then rebinds every row.
 */
package com.lordanor.wkb.thumbnail.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.ui6.edit.ProjectManager;

import java.io.File;
import java.util.List;

import wkb.core2.export.Wkb;

/**
 * 预览
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.AdapterViewHolder> {
    /**
     * File paths in row order; the path at index i is shown labelled i + 1.
     */
    private List<String> data;
    private Context context;
    private int current;
    private OnItemClickListener onItemClickListener;
    private boolean pdfMode;

    public HorizontalAdapter(Context context, List<String> data, int current, boolean pdfMode, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.data = data;
        this.current = current;
        this.pdfMode = pdfMode;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final AdapterViewHolder holder, final int position) {
        // Each path is loaded as a file Uri.
        holder.imageView.setImageURI(Uri.fromFile(new File(data.get(position))));
        holder.txtview.setText((position + 1) + "");
        // The highlight compares against Wkb.getPageIndex() at each bind, so it follows the page
        // Wkb reports when the row is bound.
        if (position == Wkb.getPageIndex()) {
            holder.frameLayout.setBackground(BaseApplication.resources().getDrawable(R.drawable.thumb_border_green));
            holder.txtview.setBackgroundColor(BaseApplication.resources().getColor(R.color.theme2_green));
        } else {
            holder.frameLayout.setBackground(BaseApplication.resources().getDrawable(R.drawable.thumb_border));
            holder.txtview.setBackgroundColor(BaseApplication.resources().getColor(R.color.theme2_grey));
        }
        // INVISIBLE hides the insert button in PDF mode but keeps its space in the row.
        holder.insert.setVisibility(pdfMode ? View.INVISIBLE : View.VISIBLE);
        holder.insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when the row was bound; notifyDataSetChanged
                // then rebinds all rows.
                ProjectManager.getInstance().insertPage(position);
                HorizontalAdapter.this.notifyDataSetChanged();
            }
        });
        // The image click listener is attached only when a listener was given, so with null the
        // image does nothing on tap.
        if (onItemClickListener != null) {
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onClick(position);
                }
            });
        }
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_thumb_item_, parent, false);
        return new AdapterViewHolder(view);
    }

    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frameLayout;
        ImageView imageView;
        TextView txtview;
        ImageView insert;

        public AdapterViewHolder(final View itemView) {
            super(itemView);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.thumb);
            imageView = (ImageView) itemView.findViewById(R.id.thumb_item);
            // Each image is a fifth of the screen width, e.g. 1920 px wide gives 384 px, with
            // height wrapping its content.
            int itemWidth = Wkb.getScreenWidth() / 5;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            txtview = (TextView) itemView.findViewById(R.id.thumb_desc);
            insert = (ImageView) itemView.findViewById(R.id.insert);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
