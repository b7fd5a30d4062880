/*
 * Member list for a class that can be shown with scores or card ids, in single- or multi-select
 * mode. clearData empties the list and, when showAll is on, puts a whole-class entry with memid -1
 * at the front; that -1 marks the entry everywhere else, giving it a class logo, a blank score and
 * select-all behaviour. Selection lives in each member's checked flag, and taps are reported
 * through OnSelectedListener. Mode setters only store flags, so callers must refresh or clear the
 * data for them to show.
 */
package com.lordanor.wkb.offline.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.view.CircleImageView;

import app.math.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TeachClazzMember> members = new ArrayList<>();
    private boolean isMultiSelection;
    private OnSelectedListener onSelectedListener;
    /**
     * Synthetic whole-class entry, rebuilt by each clearData.
     */
    private TeachClazzMember memberClazz;
    private boolean showCardid = false;
    /**
     * Read only by clearData, so changing it affects the list from the next clear.
     */
    private boolean showAll = true;

    public void addAllData(List<TeachClazzMember> list) {
        members.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Clears every checked flag, including the whole-class entry's, without notifying; call
     * refresh to redraw.
     */
    public void cancleSelected() {
        for (TeachClazzMember member : members) {
            member.setChecked(false);
        }
    }

    /**
     * Treats entry 0 as the whole-class entry and the rest as members. Returns "3" when every
     * member is checked and "1" otherwise, also syncing entry 0's flag. Example: [all, A checked,
     * B unchecked] gives "1" and unchecks entry 0; with fewer than two entries it returns "1" and
     * changes nothing.
     */
    public String checkSelectedAll() {
        if (members.size() < 2) return "1";

        boolean allSelected = true;
        for (int i = 1; i < members.size(); i++) {
            TeachClazzMember member = members.get(i);
            if (!member.isChecked()) {
                allSelected = false;
            }
        }
        members.get(0).setChecked(allSelected);
        notifyDataSetChanged();
        return allSelected ? "3" : "1";
    }

    public void clearData() {
        members.clear();

        memberClazz = new TeachClazzMember();
        if (showAll) {
            memberClazz.setMemid(-1);
            memberClazz.setUsername(BaseApplication.context().getString(R.string.whole_class));
            members.add(memberClazz);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void isMultiSelection(boolean selected) {
        this.isMultiSelection = selected;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        final ViewHolder holder = (ViewHolder) viewholder;
        final TeachClazzMember member = members.get(position);

        // In platform-two or offline mode the name is prefixed with the member's vvnum and a
        // colon.
        if (DeviceUtils.isPlatformTwo() || DeviceUtils.isOfflineMode()) {
            holder.name.setText(member.getVvnum() + ":" + member.getUsername());
        } else {
            holder.name.setText(member.getUsername());
        }

        // Card-id mode: a missing card id shows the no-binding text in one colour, a present one
        // shows the id in another.
        if (showCardid) {
            String cardid = member.getCardid();
            if (StringUtils.isEmpty(cardid)) {
                holder.score.setTextColor(Color.parseColor("#F7503D"));
                holder.score.setText(R.string.no_card_binding);
            } else {
                holder.score.setTextColor(Color.parseColor("#222222"));
                holder.score.setText(cardid);
            }
        } else {
            // The whole-class entry has no score to show.
            if (member.getMemid() == -1) {
                holder.score.setText("");
            } else {
                // Zero keeps the layout's original colour; +5 shows "+ 5" and -3 shows "- 3", both
                // in white. The colour is reset on every bind because holders are reused.
                String score = "0";
                holder.score.setTextColor(holder.defaultScoreColors);
                if (member.getScore() > 0) {
                    score = "+ " + member.getScore();
                    holder.score.setTextColor(Color.WHITE);
                }
                if (member.getScore() < 0) {
                    score = "- " + Math.abs(member.getScore());
                    holder.score.setTextColor(Color.WHITE);
                }
                holder.score.setText(score);
            }
        }


        if (isMultiSelection) {
            holder.checked.setVisibility(View.VISIBLE);
            if (member.isChecked()) {
                holder.checked.setImageResource(R.drawable.checked_hook_green);
            } else {
                holder.checked.setImageResource(R.drawable.unchecked);
            }
        } else {
            holder.checked.setVisibility(View.GONE);
        }

        holder.wrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Multi-select toggles the flag and updates this row's icon directly, then reports
                // either one member or, for the whole-class entry, the select-all state; the other
                // rows are not changed here.
                if (isMultiSelection) {
                    member.setChecked(!member.isChecked());
                    holder.checked.setImageResource(member.isChecked() ? R.drawable.checked_hook_green : R.drawable.unchecked);
                    if (onSelectedListener != null) {
                        if (member.getMemid() != -1) {
                            onSelectedListener.onSelected(member.isChecked(), member);
                        } else {
                            onSelectedListener.onAllSelected(member.isChecked());
                        }

                    }
                } else {
                    if (onSelectedListener != null) {
                        onSelectedListener.onSingleSlected(member);
                    }
                }
            }
        });

        // Real members load their avatar through Glide; the whole-class entry uses a fixed class
        // image.
        if (member.getMemid() != -1) {
            Glide.with(BaseApplication.context()).load(member.getUseravatar()).into(holder.logo);
        } else {
            holder.logo.setImageResource(R.drawable.clazz_logo);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_class_info_item, parent, false);
        return new ViewHolder(view);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Sets every entry, the whole-class one included, to the given state, reports each real member
     * to onSelected one at a time, then redraws once.
     */
    public void selectAllOnClick(boolean isChecked) {
        for (TeachClazzMember member : members) {
            member.setChecked(isChecked);
            if (member.getMemid() != -1 && onSelectedListener != null) {
                onSelectedListener.onSelected(isChecked, member);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void showAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void showCardid(boolean showCardid) {
        this.showCardid = showCardid;
    }

    public interface OnSelectedListener {
        /**
         * @param isChecked 当前条目是否被选中
         * @param member    当前条目成员对象
         */
        void onSelected(boolean isChecked, TeachClazzMember member);

        /**
         * 单选情况下
         *
         * @param member 当前条目成员对象
         */
        void onSingleSlected(TeachClazzMember member);

        /**
         * @param isChecked 是否选中全部按钮
         */
        void onAllSelected(boolean isChecked);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout wrapper;
        public CircleImageView logo;
        public TextView name;
        public ImageView checked;
        public TextView score;
        public ColorStateList defaultScoreColors;

        public ViewHolder(View view) {
            super(view);
            wrapper = view.findViewById(R.id.item_wrapper);
            logo = view.findViewById(R.id.item_logo);
            name = view.findViewById(R.id.item_name);
            score = view.findViewById(R.id.item_score);
            // Captured before any bind changes the score colour, giving the value restored for
            // zero scores.
            defaultScoreColors = score.getTextColors();
            checked = view.findViewById(R.id.item_checked);
        }
    }
}
