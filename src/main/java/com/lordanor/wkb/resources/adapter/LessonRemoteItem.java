/*
 * Read-only adapter listing lesson plans from a remote source, filled through addAllData. Each row
 * shows the title, a subtitle built from the plan's fields, and either a download button or a tips
 * area depending on hasDownload(). When the download button is tapped, the row's three layouts and
 * the plan are wrapped in a LessonPlanHolder and passed to the AdapterAttachable, which then
 * drives the row during the download.
 */
package com.lordanor.wkb.resources.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.LessonPlan;
import com.lordanor.wkb.resources.callback.AdapterAttachable;

import app.math.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LessonRemoteItem extends RecyclerView.Adapter<LessonRemoteItem.ViewHolder> {

    /**
     * Starts empty, so the adapter can be attached before any data arrives.
     */
    private List<LessonPlan> plans = new ArrayList<>();
    private AdapterAttachable listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rootView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.view_lesson_remote_item,
                        viewGroup, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LessonPlan plan = plans.get(position);
        holder.titleView.setText(plan.getTitle());
        //get subtitle
        StringBuilder stringBuilder = new StringBuilder();
        if (!StringUtils.isEmpty(plan.getGrade())) {
            stringBuilder.append(plan.getGrade()).append("    ");
        }

        if (!StringUtils.isEmpty(plan.getSubject())) {
            stringBuilder.append(plan.getSubject()).append("    ");
        }

        if (!StringUtils.isEmpty(plan.getBooklet())) {
            stringBuilder.append(plan.getBooklet()).append("    ");
        }

        if (!StringUtils.isEmpty(plan.getVersion())) {
            // Version is the last segment and gets no trailing spaces, unlike the fields before
            // it.
            stringBuilder.append(plan.getVersion()).append("");
        }

        holder.subtitleView.setText(stringBuilder.toString());

        // Both layouts are set in each branch so a recycled row never shows both.
        if (plan.hasDownload()) {
            holder.downloadLayout.setVisibility(View.GONE);
            holder.tipsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.tipsLayout.setVisibility(View.GONE);
        }
        // Progress is hidden on every bind, so a rebind clears any progress shown on the row
        // earlier.
        holder.progressLayout.setVisibility(View.GONE);

        holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The holder's current views are passed on, so whatever the listener does to
                    // them applies to the row on screen at tap time.
                    listener.attach(new LessonPlanHolder(holder.downloadLayout,
                            holder.progressLayout,
                            holder.tipsLayout,
                            plan));
                }
            }
        });
    }

    public void setListener(AdapterAttachable listener) {
        this.listener = listener;
    }

    /**
     * Appends to the current rows instead of replacing them. Call clearData first to replace the
     * list.
     */
    public void addAllData(List<LessonPlan> datas) {
        plans.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView, so the screen only changes once a later call such as
     * addAllData notifies.
     */
    public void clearData() {
        plans.clear();
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * Ids equal positions, so they identify slots, not plans.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, subtitleView;
        LinearLayout downloadLayout, progressLayout, tipsLayout;

        public ViewHolder(View view) {
            super(view);
            ImageView logoView = (ImageView) view.findViewById(R.id.logo);
            titleView = (TextView) view.findViewById(R.id.lesson_title);
            subtitleView = (TextView) view.findViewById(R.id.lesson_subtitle);
            subtitleView.setVisibility(View.VISIBLE);
            downloadLayout = (LinearLayout) view.findViewById(R.id.lesson_download);
            downloadLayout.setVisibility(View.VISIBLE);
            progressLayout = (LinearLayout) view.findViewById(R.id.lesson_progress);
            tipsLayout = (LinearLayout) view.findViewById(R.id.lesson_tips);
        }
    }
}
