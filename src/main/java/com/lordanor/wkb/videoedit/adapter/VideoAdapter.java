/*
 * RecyclerView adapter for a strip of picked videos that keeps a "+" entry last for adding
 * another. Each row is a FrameLayout holding a title TextView under a thumbnail ImageView. Binding
 * shows or hides the title on the "+" entry, and for any other entry reads a thumbnail from its
 * path into the image. Taps on any row pass the item's path to the registered ItemClickListener.
 */
package com.lordanor.wkb.videoedit.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.videoedit.utils.ThumbnailExtractor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.AdapterViewHolder> {

    /**
     * Picked videos followed by the "+" entry; the constructor, addItem and clear keep that entry
     * last.
     */
    private List<VideoItem> items;
    private int itemWidth;
    private int itemHeight;
    /**
     * Number of real videos after which the "+" row hides its title, since items.size() then
     * equals maxCount + 1.
     */
    private int maxCount;
    private ItemClickListener listener;

    public VideoAdapter(int itemWidth, int itemHeight, int maxCount) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.maxCount = maxCount;

        this.items = new ArrayList<>();
        //认为 + 为初始item，点击+选择自己的视频
        this.items.add(new VideoItem(0, 0, "+"));
    }

    /**
     * Returns the live list, not a copy, so outside changes need a notify call before they show.
     */
    public List<VideoItem> getItems() {
        return items;
    }

    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //container
        final FrameLayout layout = new FrameLayout(parent.getContext());
        //item布局参数
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        // Both children share this params object, so they get the same size, 10 px margins and
        // centered gravity.
        params.setMargins(10, 10, 10, 10);
        params.gravity = Gravity.CENTER;
        //标题view，显示“添加视频”
        final TextView tv = new TextView(layout.getContext());
        tv.setText(BaseApplication.resources().getString(R.string.add_video));
        tv.setBackgroundColor(Color.parseColor("#1e1e1e"));
        tv.setTextColor(BaseApplication.resources().getColor(R.color.theme2_darkgrey));
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(params);
        // Children are added title first and image second; AdapterViewHolder finds them by these
        // indexes, and the image draws over the title.
        layout.addView(tv);
        //缩略图view，显示视频截帧
        final ImageView image = new ImageView(layout.getContext());
        image.setBackgroundColor(Color.TRANSPARENT);
        image.setLayoutParams(params);
        layout.addView(image);
        return new AdapterViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterViewHolder holder, int position) {
        final VideoItem item = items.get(position);
        // A new handler is set on each bind so a recycled view reports the path of the item it now
        // shows.
        holder.itemView.setOnClickListener(new ItemClickHandler(item.path));
        //“+”项显示“添加视频”
        //如果总Item数 = maxCount + 1 则隐藏“添加视频”
        if ("+".equals(item.path)) {
            holder.thumbnail.setImageBitmap(null);
            if (items.size() == (maxCount + 1)) {
                holder.title.setVisibility(View.INVISIBLE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
            }
        } else {
            try {
                // Builds a new extractor and reads a thumbnail on every bind; on IOException only
                // the stack trace is printed and the view keeps its previous bitmap.
                ThumbnailExtractor extractor = new ThumbnailExtractor();
                extractor.prepare(item.position, 1);
                extractor.extract(item.path, 1000 * 1000L, null);
                final List<Bitmap> thumbs = extractor.getThumbnails();
                final Bitmap thumb = thumbs.get(0);
                // A null thumbnail clears whatever bitmap the recycled view held.
                holder.thumbnail.setImageBitmap(thumb);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void addItem(VideoItem item) {
        // Inserts before the last entry so the "+" item stays at the end; e.g. [a, +] becomes [a,
        // b, +].
        items.add(items.size() - 1, item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        // Restores the single "+" entry so the list is not left empty.
        items.add(new VideoItem(0, 0, "+"));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onClick(String path);
    }

    private class ItemClickHandler implements View.OnClickListener {
        private String path;

        public ItemClickHandler(String path) {
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            listener.onClick(path);
        }
    }

    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView thumbnail;

        public AdapterViewHolder(View itemView) {
            super(itemView);
            final FrameLayout layout = (FrameLayout) itemView;
            title = (TextView) layout.getChildAt(0);
            thumbnail = (ImageView) layout.getChildAt(1);
        }
    }

}
