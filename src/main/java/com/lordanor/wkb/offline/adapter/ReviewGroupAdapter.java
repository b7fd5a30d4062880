/*
 * Shows class groups as rows of logo, name and signed score in a RecyclerView, and passes row taps
 * and send-flower taps to one OnSelectedListener. addAllData replaces the whole list and redraws.
 * onBindViewHolder then reads the group at each position and wires click handlers that capture
 * that group. Because holders are reused, every bind sets the score colour and logo again rather
 * than relying on what the holder showed before.
 */
package com.lordanor.wkb.offline.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzGroup;
import com.lordanor.wkb.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ReviewGroupAdapter extends RecyclerView.Adapter<ReviewGroupAdapter.ViewHolder> {

    private OnSelectedListener onSelectedListener;
    /**
     * The adapter's own list. addAllData copies elements into it, so adding or removing in the
     * caller's list later does not change the rows, though the group objects themselves are
     * shared.
     */
    private List<TeachClazzGroup> groups = new ArrayList<>();

    public void addAllData(List<TeachClazzGroup> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        this.notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the RecyclerView, so the visible rows stay until refresh
     * or addAllData redraws them.
     */
    public void clearData() {
        groups.clear();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TeachClazzGroup group = groups.get(position);

        holder.name.setText(group.getGroupname());
        // Zero shows "0" in the holder's original colours. A positive score of 3 becomes "+ 3",
        // and a negative score of -2 becomes "- 2" through Math.abs, both in white. The colour
        // reset runs first so a recycled holder that last showed a non-zero score does not keep
        // white text.
        String score = "0";
        holder.score.setTextColor(holder.defaultScoreColors);
        if (group.getScore() > 0) {
            score = "+ " + group.getScore();
            holder.score.setTextColor(Color.WHITE);
        }
        if (group.getScore() < 0) {
            score = "- " + Math.abs(group.getScore());
            holder.score.setTextColor(Color.WHITE);
        }
        holder.score.setText(score);
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps for this group.
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectedListener != null) {
                    onSelectedListener.onSingleSlected(group);
                }
            }
        });
        // Groups without a logo URL get a bundled drawable; otherwise Glide loads the URL using
        // the application context.
        if (TextUtils.isEmpty(group.getLogo())) {
            holder.logo.setImageResource(R.drawable.group_logo);
        } else {
            Glide.with(BaseApplication.context()).load(group.getLogo()).into(holder.logo);
        }
        // Forces the send-flower button visible on every bind; this adapter has no mode that hides
        // it.
        holder.fl_send_flower.setVisibility(View.VISIBLE);
        holder.fl_send_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectedListener != null) {
                    onSelectedListener.onSendFlower(group);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_review_item_, parent, false);
        return new ViewHolder(view);
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public interface OnSelectedListener {
        void onSingleSlected(TeachClazzGroup teachClazzGroup);

        void onSendFlower(TeachClazzGroup teachClazz);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout wrapper;
        public CircleImageView logo;
        public TextView name;
        public TextView score;
        public ImageView checked;
        private FrameLayout fl_send_flower;
        /**
         * Text colours captured from the inflated layout, used to restore a zero score's look
         * after the holder has shown white text.
         */
        private ColorStateList defaultScoreColors;

        public ViewHolder(View itemView) {
            super(itemView);
            wrapper = (FrameLayout) itemView.findViewById(R.id.item_wrapper);
            logo = (CircleImageView) itemView.findViewById(R.id.item_logo);
            name = (TextView) itemView.findViewById(R.id.item_name);
            score = (TextView) itemView.findViewById(R.id.item_score);
            defaultScoreColors = score.getTextColors();
            fl_send_flower = (FrameLayout) itemView.findViewById(R.id.fl_send_flower);
        }
    }
}
