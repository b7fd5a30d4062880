/*
 * Shows scoring rules as tiles with icon, name and a coloured "+ n" or "- n" badge, followed by
 * one extra tile with ruleid -1 that triggers adding a rule. The adapter keeps that add tile in a
 * field and appends it after each batch of rules, so it sits last. In edit mode, badges give way
 * to delete buttons and taps on rule tiles do nothing. Outside edit mode, a tap measures the tile,
 * records its screen position, snapshots it as a bitmap and passes all of that with the rule to
 * OnClickListener.onClick.
 */
package com.lordanor.wkb.offline.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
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
import com.lordanor.wkb.db.bean.TeachRule;
import com.lordanor.wkb.offline.entity.RuleItemInfo;
import com.lordanor.wkb.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RuleItemAdapter extends RecyclerView.Adapter<RuleItemAdapter.ViewHolder> {

    private OnClickListener onClickListener;
    private List<TeachRule> rules = new ArrayList<>();
    /**
     * Built once in the constructor and reused, so the same object is appended each time a list is
     * loaded. Its label comes from BaseApplication.context(), which must be available before
     * construction.
     */
    private TeachRule ruleAdd;
    private boolean editable;

    public RuleItemAdapter() {
        ruleAdd = new TeachRule();
        ruleAdd.setRuleid(-1);
        ruleAdd.setRulename(BaseApplication.context().getString(R.string.add));
    }

    /**
     * Appends to the rows already present, then adds the add tile; resetAllData clears first.
     */
    public void addAllData(List<TeachRule> rules) {
        this.rules.addAll(rules);
        this.rules.add(ruleAdd);
        this.refresh();
    }

    /**
     * mutate() gives this view's background its own drawable state, so recolouring one badge does
     * not repaint others sharing the same resource. The background must be a LayerDrawable whose
     * first two layers are GradientDrawables, or the casts throw ClassCastException. Layer 0
     * becomes white and layer 1 takes the given colour.
     */
    public void changeColor(View wrapper, int color) {
        LayerDrawable layerDrawable = (LayerDrawable) wrapper.getBackground().mutate();
        GradientDrawable shape1 = (GradientDrawable) layerDrawable.getDrawable(0);
        shape1.setColor(Color.WHITE);
        GradientDrawable shape2 = (GradientDrawable) layerDrawable.getDrawable(1);
        shape2.setColor(color);
    }

    /**
     * Empties the list without notifying; resetAllData refills it and redraws right after.
     */
    public void clearData() {
        rules.clear();
    }

    /**
     * Redraws at once so every tile switches between badge and delete button.
     */
    public void editable(boolean editable) {
        this.editable = editable;
        refresh();
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TeachRule rule = rules.get(position);
        holder.name.setText(rule.getRulename());
        String score;
        // Type "1" means positive, so a score of 2 shows "+ 2" on green. Any other type, null
        // included, shows "- 2" on red. The score is printed as stored, with no sign handling.
        if ("1".equals(rule.getType())) {
            score = "+ " + rule.getScore();
            this.changeColor(holder.score, Color.parseColor("#41BE56"));
        } else {
            score = "- " + rule.getScore();
            this.changeColor(holder.score, Color.parseColor("#F55151"));
        }
        holder.score.setText(score);
        if (editable) {
            holder.score.setVisibility(View.GONE);
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.score.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.GONE);
        }
        // The add tile hides both badge and delete button in either mode, overriding the branch
        // above.
        if (rule.getRuleid() == -1) {
            holder.score.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
        }
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onDeleteClick(rule);
                }
            }
        });
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    if (rule.getRuleid() == -1) {
                        onClickListener.onAddClick();
                    } else {
                        // In edit mode, taps on rule tiles do nothing, which leaves the delete
                        // button as the tile's only action.
                        if (!editable) {
                            RuleItemInfo ruleItemInfo = new RuleItemInfo();
                            ruleItemInfo.setWidth(holder.wrapper.getMeasuredWidth());
                            ruleItemInfo.setHeight(holder.wrapper.getMeasuredHeight());
                            // getLocationOnScreen fills x at index 0 and y at index 1, in screen
                            // pixels.
                            int[] location = new int[2];
                            holder.wrapper.getLocationOnScreen(location);
                            ruleItemInfo.setLocation(location);

                            // The drawing cache is switched on only long enough to build the
                            // bitmap from it.
                            holder.wrapper.setDrawingCacheEnabled(true);
                            Bitmap bitmap = Bitmap.createBitmap(holder.wrapper.getDrawingCache());
                            holder.wrapper.setDrawingCacheEnabled(false);
                            ruleItemInfo.setLogo(bitmap);
                            onClickListener.onClick(rule, ruleItemInfo);
                        }
                    }
                }
            }
        });
        // Rule tiles load their icon URL through Glide; the add tile shows a bundled drawable.
        if (rule.getRuleid() != -1) {
            Glide.with(BaseApplication.context()).load(rule.getIcon()).into(holder.logo);
        } else {
            holder.logo.setImageResource(R.drawable.add);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_praise_item_, parent, false);
        return new ViewHolder(view);
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    public void resetAllData(List<TeachRule> rules) {
        this.clearData();
        this.rules.addAll(rules);
        this.rules.add(ruleAdd);
        this.refresh();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(TeachRule rule, RuleItemInfo ruleItemInfo);

        void onDeleteClick(TeachRule rule);

        void onAddClick();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout wrapper;
        public CircleImageView logo;
        public TextView name;
        public TextView score;
        public ImageView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            wrapper = (FrameLayout) itemView.findViewById(R.id.item_wrapper);
            logo = (CircleImageView) itemView.findViewById(R.id.item_logo);
            name = (TextView) itemView.findViewById(R.id.item_name);
            score = (TextView) itemView.findViewById(R.id.item_score);
            delete = (ImageView) itemView.findViewById(R.id.item_delete);
        }
    }
}
