/*
 * RecyclerView adapter showing one thumbnail per image file path, labelled with its 1-based index.
 * The item at the position passed as current gets a green border and label and all others grey;
 * current is set only in the constructor, so changing the highlight needs a new adapter. Taps on a
 * thumbnail report the bound position to the listener.
 */
package com.lordanor.wkb.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;

import java.io.File;
import java.util.List;

import wkb.core2.export.Wkb;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.AdapterViewHolder> {
    private List<String> data;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private int current;

    public HorizontalAdapter(Context context, List<String> data, int cur, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.data = data;
        this.current = cur;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public HorizontalAdapter.AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_thumb_item_, parent, false);
        return new AdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdapterViewHolder holder, final int position) {
        // Loads the image straight from the file path through a file URI on each bind.
        holder.imageView.setImageURI(Uri.fromFile(new File(data.get(position))));
        // Position 0 shows "1".
        holder.txtview.setText("" + (position + 1));
        if (position == current) {
            holder.frameLayout.setBackground(AppContext.resources().getDrawable(R.drawable.thumb_border_green));
            holder.txtview.setBackgroundColor(AppContext.resources().getColor(R.color.theme2_green));
        } else {
            holder.frameLayout.setBackground(AppContext.resources().getDrawable(R.drawable.thumb_border));
            holder.txtview.setBackgroundColor(AppContext.resources().getColor(R.color.theme2_grey));
        }
        // With no listener, no click handler is attached to the thumbnail.
        if (onItemClickListener != null) {
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Reports the position captured when this row was bound.
                        onItemClickListener.onClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the border frame, image and number label of one row; the image width is fixed once,
     * when the holder is created.
     */
    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frameLayout;
        ImageView imageView;
        TextView txtview;

        public AdapterViewHolder(View view) {
            super(view);
            frameLayout = (FrameLayout) view.findViewById(R.id.thumb);
            imageView = (ImageView) view.findViewById(R.id.thumb_item);
            // Each thumbnail is a fifth of the screen width, e.g. 1080 px gives 216 px, with the
            // height wrapping the image.
            int width = Wkb.getScreenWidth() / 5;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            txtview = (TextView) view.findViewById(R.id.thumb_desc);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
