/*
 * Shows an ordered list of picked questions that can be reordered by dragging a handle and trimmed
 * with a delete button. The adapter works directly on the list passed to its constructor, so swaps
 * and removals change the caller's list. After each removal it writes the remaining count into the
 * tv_list_size view. Touching the drag handle goes through ItemDragListener.onStartDrags, while
 * onItemMove and onItemDissmiss, from ItemTouchHelperAdapter, swap and remove entries.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachQuestionImage;
import com.lordanor.wkb.offline.listener.ItemDragListener;
import com.lordanor.wkb.offline.listener.ItemTouchHelperAdapter;

import java.util.Collections;
import java.util.List;

public class TeachSortAdapter extends RecyclerView.Adapter<TeachSortAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * The caller's list, held as passed, so the caller sees every change.
     */
    private List<TeachQuestion> mData;
    private ItemDragListener itemDragListener;
    private OnElementClickListener onElementClickListener;
    /**
     * Label that receives the row count after each deletion.
     */
    private TextView tv_list_size;

    public TeachSortAdapter(List<TeachQuestion> list, ItemDragListener itemDragListener, TextView tv_list_size) {
        mData = list;
        this.itemDragListener = itemDragListener;
        this.tv_list_size = tv_list_size;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View element = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_sort, parent, false);
        return new ViewHolder(element);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TeachQuestion question = mData.get(position);

        // Type "01" is labeled single choice and every other type multiple choice, with a 1-based
        // prefix: position 2 with type "02" shows "3." followed by the multiple-choice string.
        holder.type.setText("01".equals(question.getType()) ? position + 1 + "." + BaseApplication.context().getString(R.string.test_single) :
                position + 1 + "." + BaseApplication.context().getString(R.string.test_mutil));
        final String desc = question.getQuestdesc();
        if (!TextUtils.isEmpty(desc)) {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(desc);
        } else {
            holder.desc.setVisibility(View.GONE);
        }

        final List<TeachQuestionImage> images = question.getImages();

        // Each bind gives the strip a new inner adapter over this question's images.
        if (images != null && images.size() > 0) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View element = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_test_question_images, parent, false);

                    return new ItemImageViewHolder(element);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ItemImageViewHolder imageViewHolder = (ItemImageViewHolder) holder;
                    // Glide loads each image from the path held by its TeachQuestionImage.
                    Glide.with(BaseApplication.context()).load(images.get(position).getPath()).into(imageViewHolder.image);
                    imageViewHolder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onElementClickListener != null) {
                                onElementClickListener.onImageClick(v, images.get(position), question);
                            }
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return images.size();
                }
            });
            holder.image.setLayoutManager(new LinearLayoutManager(BaseApplication.context(), LinearLayoutManager.HORIZONTAL, false));
        } else {
            holder.image.setVisibility(View.GONE);
        }
        // touching the handle starts dragging this row
        holder.iv_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                itemDragListener.onStartDrags(holder);
                // Returning false leaves the touch unconsumed, so the handle's other touch
                // handling still runs.
                return false;
            }
        });
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because earlier deletions shift rows after
                // this one was bound. It is unknown until the layout pass that follows the last
                // deletion, so a tap before then is ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // This is remove by int index, not by object.
                mData.remove(holder.getAdapterPosition());
                // The label is updated before the notifies, with the count after the removal.
                tv_list_size.setText((mData == null ? 0 : mData.size()) + "");
                notifyItemRemoved(holder.getAdapterPosition());
                // The full redraw renumbers the type labels of the rows after the removed one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return mData == null ? 0 : mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_move;
        private final ImageView iv_delete;
        public TextView type;
        public TextView desc;
        public RecyclerView image;
        public TextView tv_test;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_move = (ImageView) itemView.findViewById(R.id.iv_move);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            type = (TextView) itemView.findViewById(R.id.qst_type);
            desc = (TextView) itemView.findViewById(R.id.qst_desc);
            image = (RecyclerView) itemView.findViewById(R.id.qst_pic);
            tv_test = (TextView) itemView.findViewById(R.id.tv_test);
        }
    }

    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries in the caller's list: from 1 to 2 on [a, b, c] gives [a, c, b].
        Collections.swap(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDissmiss(int position) {
        mData.remove(position);
        tv_list_size.setText((mData == null ? 0 : mData.size()) + "");
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * Returns mData itself in its current order, as a raw List.
     */
    public List getSelectQuestion() {
        return mData;
    }

    /**
     * Callback for a tap on one image in a question's image strip.
     */
    public interface OnElementClickListener {
        void onImageClick(View imageView, TeachQuestionImage image, TeachQuestion question);
    }

    /**
     * Holds one image view in a question's image strip.
     */
    private static class ItemImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public ItemImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
