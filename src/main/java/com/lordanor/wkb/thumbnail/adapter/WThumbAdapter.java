/*
 * Binds in-memory Bitmap thumbnails to list rows like HorizontalAdapter and adds delete and move
 * operations. delete and itemMove forward the change to OnItemOperatedListener, adjust the
 * remembered current index, and refresh the list. Each row also has a mask view sized to the row
 * frame after layout, whose alpha setAlpha sets. The highlighted row is the one at Wkb's current
 * page index.
 */
package com.lordanor.wkb.thumbnail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.ui6.edit.ProjectManager;

import java.util.List;

import wkb.core2.export.Wkb;

/**
 * WTHUMB界面
 */
public class WThumbAdapter extends RecyclerView.Adapter<WThumbAdapter.AdapterViewHolder> {
    /**
     * Bitmaps in row order; this adapter never changes the list itself, so delete and move rely on
     * the listener for any change to the data.
     */
    private List<Bitmap> data;
    private Context context;
    /**
     * Index kept in step with deletes and moves so it keeps pointing at the same page.
     */
    private int current;
    private OnItemOperatedListener onItemOperatedListener;
    private boolean pdfMode;

    public WThumbAdapter(Context context, List<Bitmap> data, int current, boolean pdfMode, OnItemOperatedListener onItemOperatedListener) {
        this.context = context;
        this.data = data;
        this.current = current;
        this.pdfMode = pdfMode;
        this.onItemOperatedListener = onItemOperatedListener;
    }

    private void notifyChange() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row.
     */
    public void clearView() {
        notifyChange();
    }

    /**
     * The listener is told first, then current is adjusted: a page before it moves it down one,
     * e.g. current 4 after deleting 2 becomes 3; at or after it, current changes only when it
     * equals data.size(), e.g. size 5 and current 5 gives 4.
     */
    public void delete(int position) {
        if (onItemOperatedListener != null)
            onItemOperatedListener.delete(position);
        if (current <= position) {
            if (current == data.size()) {
                current = data.size() - 1;
            }
        } else if (current > position) {
            current--;
        }
        notifyChange();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * After the listener swaps the two positions, current follows the moved row: moving 1 to 2
     * turns current 1 into 2 and current 2 into 1, other values stay; notifyItemMoved animates one
     * move instead of rebinding all rows.
     */
    public void itemMove(int from, int to) {
        if (onItemOperatedListener != null)
            onItemOperatedListener.swap(from, to);
        if (current == from) {
            current = to;
        } else if (current == to) {
            current = from;
        }
        notifyItemMoved(from, to);
    }

    @Override
    public void onBindViewHolder(final AdapterViewHolder holder, final int position) {
        holder.imageView.setImageBitmap(data.get(position));
        holder.txtview.setText((position + 1) + "");
        // The highlight compares against Wkb.getPageIndex() at bind time, independently of the
        // current field.
        if (position == Wkb.getPageIndex()) {
            holder.frameLayout.setBackground(BaseApplication.resources().getDrawable(R.drawable.thumb_border_green));
            holder.txtview.setBackgroundColor(BaseApplication.resources().getColor(R.color.theme2_green));
        } else {
            holder.frameLayout.setBackground(BaseApplication.resources().getDrawable(R.drawable.thumb_border));
            holder.txtview.setBackgroundColor(BaseApplication.resources().getColor(R.color.theme2_grey));
        }
        // INVISIBLE hides the insert button in PDF mode while keeping its space in the row.
        holder.insert.setVisibility(pdfMode ? View.INVISIBLE : View.VISIBLE);
        holder.insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when the row was bound; all rows are rebound
                // afterwards.
                ProjectManager.getInstance().insertPage(position);
                WThumbAdapter.this.notifyDataSetChanged();
            }
        });
        // The image click listener is attached only when a listener was given.
        if (onItemOperatedListener != null) {
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemOperatedListener != null)
                        onItemOperatedListener.onClick(position);
                }
            });
        }
        // Posted so the frame's width and height are read after the row is laid out; the mask then
        // gets exactly that size.
        holder.mask.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        holder.frameLayout.getWidth(), holder.frameLayout.getHeight());
                holder.mask.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Sets the mask alpha on the given row's holder.
     */
    public void setAlpha(float i, AdapterViewHolder viewHolder) {
        viewHolder.mask.setAlpha(i);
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
        LinearLayout mask;
        ImageView insert;

        public AdapterViewHolder(final View itemView) {
            super(itemView);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.thumb);
            imageView = (ImageView) itemView.findViewById(R.id.thumb_item);
            // Each image is a fifth of the screen width, e.g. 1080 px wide gives 216 px.
            int itemWidth = Wkb.getScreenWidth() / 5;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            txtview = (TextView) itemView.findViewById(R.id.thumb_desc);
            mask = (LinearLayout) itemView.findViewById(R.id.thumb_mask);
            insert = (ImageView) itemView.findViewById(R.id.insert);
        }
    }

    /**
     * delete removes a position, swap exchanges two positions, and onClick reports a tapped
     * position.
     */
    public interface OnItemOperatedListener {
        //删除
        void delete(int position);

        //交换
        void swap(int position, int position2);

        //点击
        void onClick(int position);
    }
}
