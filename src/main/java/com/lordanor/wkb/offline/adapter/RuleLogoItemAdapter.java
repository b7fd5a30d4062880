/*
 * Shows icon URLs, each loaded with Glide into a round image, and reports the tapped URL through
 * OnClickListener. addAllData appends and redraws, while clearData empties without redrawing.
 * Calling clearData and then addAllData therefore replaces the list with a single redraw.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RuleLogoItemAdapter extends RecyclerView.Adapter<RuleLogoItemAdapter.ViewHolder> {

    private OnClickListener onClickListener;
    private List<String> logos = new ArrayList<>();

    public void addAllData(List<String> logos) {
        this.logos.addAll(logos);
        this.refresh();
    }

    /**
     * No notify here, so the old icons stay visible until refresh or addAllData.
     */
    public void clearData() {
        this.logos.clear();
    }

    @Override
    public int getItemCount() {
        return logos.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String logo = logos.get(position);

        // The listener is looked up at tap time, and the URL passed is the one captured for this
        // position at bind.
        holder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(logo);
                }
            }
        });
        Glide.with(BaseApplication.context()).load(logo).into(holder.logo);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rule_logo_, parent, false);
        return new ViewHolder(view);
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(String logo);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView logo;

        public ViewHolder(View itemView) {
            super(itemView);
            logo = (CircleImageView) itemView.findViewById(R.id.rule_logo);
        }
    }
}
