/*
 * Lists class members with avatar, name and either a signed score or a card number, in two modes.
 * In multi-selection mode, tapping toggles a check mark and reports through onSelected or
 * onAllSelected. In single mode, tapping reports onSingleSlected and a send-flower button is
 * offered. A row with memid -1 stands for the whole class. clearData builds it and inserts it at
 * the top when showAll is set and the list is not empty, and the bind, click and select-all code
 * treat it apart from member rows. addAllData replaces the list, so the whole-class row appears
 * only when clearData runs after it.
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
import com.lordanor.wkb.view.CircleImageView;

import app.math.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ReviewItemAdapter extends RecyclerView.Adapter<ReviewItemAdapter.ViewHolder> {

    private OnSelectedListener onSelectedListener;
    private List<TeachClazzMember> members = new ArrayList<>();
    /**
     * Chooses between the check-mark layout and the send-flower layout on every bind and every row
     * tap.
     */
    private boolean isMultiSelection;
    /**
     * Last computed all-selected state. checkSelectedAll recomputes it, isMultiSelection(false)
     * resets it, and clearData copies it into a new whole-class row.
     */
    public boolean selectAll;
    /**
     * The whole-class row most recently built by clearData.
     */
    private TeachClazzMember memberClazz;


    public void addAllData(List<TeachClazzMember> members) {
        this.members.clear();
        this.members.addAll(members);
        this.notifyDataSetChanged();
    }

    /**
     * Unchecks every row, a whole-class row included, without notifying, so the check marks change
     * on screen only after refresh or another notifying call.
     */
    public void cancleSelected() {
        for (TeachClazzMember member : members) {
            member.setChecked(false);
        }
    }

    /**
     * 检查是否已全选
     */
    public String checkSelectedAll() {
        // Returns "1" when there are fewer than two rows. Otherwise it returns "3" if every member
        // row is checked, and "1" if not. Whole-class rows are not counted.
        String selectAllValue = "1";
        if (members.size() < 2) {
            return selectAllValue;
        }
        selectAll = true;
        // Every memid -1 row takes the result over all member rows.
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getMemid() != -1 && !members.get(i).isChecked()) {
                selectAll = false;
            }
        }
        for (TeachClazzMember member : members) {
            if (member.getMemid() == -1) {
                member.setChecked(selectAll);
            }
        }
        // Redraws so a whole-class row's check mark shows the newly computed state.
        this.notifyDataSetChanged();
        if (selectAll) {
            selectAllValue = "3";//全选
        }
        return selectAllValue;
    }

    /**
     * Builds a fresh whole-class row on each call with the current selectAll state. It inserts
     * that row at position 0 only when showAll is true and members exist, so an empty list stays
     * empty. It notifies in every case.
     */
    public void clearData() {
        memberClazz = new TeachClazzMember();
        if (showAll) {
            memberClazz.setMemid(-1);
            memberClazz.setUsername(BaseApplication.context().getString(R.string.whole_class));
            memberClazz.setChecked(selectAll);
            if (members.size() != 0) {
                members.add(0, memberClazz);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Switching multi-selection off also clears selectAll but leaves the members' check flags.
     * Nothing is redrawn here, so call refresh for the new mode to show.
     */
    public void isMultiSelection(boolean isMultiSelection) {
        this.isMultiSelection = isMultiSelection;
        if (!isMultiSelection) {
            selectAll = false;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TeachClazzMember member = members.get(position);
        holder.name.setText(member.getUsername());
        // In card mode the second text shows the card id in dark text, or a red no-card message
        // when the id is empty. The default score colours are not restored in this branch.
        if (showCardid) {
            String cardid = member.getCardid();
            if (StringUtils.isEmpty(cardid)) {
                holder.score.setTextColor(Color.parseColor("#F7503D"));
                holder.score.setText(BaseApplication.context().getString(R.string.no_card_binding));
            } else {
                holder.score.setTextColor(Color.parseColor("#222222"));
                holder.score.setText(cardid);
            }
        } else {
            // The whole-class row has no score, so its text is blanked.
            if (member.getMemid() == -1) {
                holder.score.setText("");
            } else {
                // Same formatting as group scores: 5 gives "+ 5" and -4 gives "- 4", both white,
                // while 0 gives "0" with the default colours restored for recycled holders.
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
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift between modes.
            holder.fl_send_flower.setVisibility(View.INVISIBLE);
            if (member.isChecked()) {
                holder.checked.setImageResource(R.drawable.checked_hook_green);
            } else {
                holder.checked.setImageResource(R.drawable.unchecked);
            }
        } else {
            holder.checked.setVisibility(View.GONE);
            // The whole-class row drops the listener as well as hiding the button, so a recycled
            // holder cannot keep sending a flower to the member it showed before.
            if (member.getMemid() == -1) {
                holder.fl_send_flower.setVisibility(View.INVISIBLE);
                holder.fl_send_flower.setOnClickListener(null);
            } else {
                holder.fl_send_flower.setVisibility(View.VISIBLE);
                holder.fl_send_flower.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onSelectedListener != null) {
                            onSelectedListener.onSendFlower(member);
                        }
                    }
                });
            }
        }
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi mode the tap flips this member's flag and repaints only this holder's
                // icon, with no notify. The whole-class row reports onAllSelected instead of
                // onSelected, and the adapter itself does not change any other row here.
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
        // Member rows load their avatar URL through Glide; the whole-class row uses a fixed class
        // drawable.
        if (member.getMemid() != -1) {
            Glide.with(BaseApplication.context()).load(member.getUseravatar()).into(holder.logo);
        } else {
            holder.logo.setImageResource(R.drawable.clazz_logo);
        }
        // The arc view is hidden, keeping its space, only on the whole-class row.
        if (member.getMemid() == -1) {
            holder.arc_view.setVisibility(View.INVISIBLE);
        } else {
            holder.arc_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_review_item_, parent, false);
        return new ViewHolder(view);
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * 全部选中或取消
     */
    public void selectAllOnClick(boolean isSelectAll) {
        // Sets every row, whole-class row included, to the given state, but calls onSelected only
        // for member rows, so the listener gets one call per member. A single notify afterwards
        // redraws all rows.
        for (TeachClazzMember member : this.members) {
            member.setChecked(isSelectAll);
            if (member.getMemid() != -1) {
                if (onSelectedListener != null)
                    onSelectedListener.onSelected(isSelectAll, member);
            }
        }
        this.notifyDataSetChanged();
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Read only by clearData, so a change takes effect the next time clearData builds the
     * whole-class row.
     */
    private boolean showAll = true;//是否显示‘全班成员’

    public void showAll(boolean isShowAll) {
        showAll = isShowAll;
    }

    public interface OnSelectedListener {
        void onSelected(boolean isSeleted, TeachClazzMember member);

        void onAllSelected(boolean isAllSeleted);

        void onSingleSlected(TeachClazzMember teachClazz);

        void onSendFlower(TeachClazzMember teachClazz);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout wrapper;
        public CircleImageView logo;
        public TextView name;
        public TextView score;
        public ImageView checked;
        private View fl_send_flower;
        private View arc_view;
        /**
         * Text colours captured at creation to restore a zero score's look after the holder has
         * shown white text.
         */
        private ColorStateList defaultScoreColors;

        public ViewHolder(View itemView) {
            super(itemView);
            wrapper = (FrameLayout) itemView.findViewById(R.id.item_wrapper);
            logo = (CircleImageView) itemView.findViewById(R.id.item_logo);
            name = (TextView) itemView.findViewById(R.id.item_name);
            score = (TextView) itemView.findViewById(R.id.item_score);
            defaultScoreColors = score.getTextColors();
            checked = (ImageView) itemView.findViewById(R.id.item_checked);
            fl_send_flower = itemView.findViewById(R.id.fl_send_flower);
            arc_view = itemView.findViewById(R.id.arc_view);
        }
    }

    /**
     * Read in onBindViewHolder. showCardid stores it without redrawing, so call refresh to switch
     * rows already on screen.
     */
    private boolean showCardid = false;

    /**
     * 显示卡号
     */
    public void showCardid(boolean showCardid) {
        this.showCardid = showCardid;
    }
}
