/*
 * Adapter for the signed-in user's saved lesson plans, loaded from the local database into a
 * RecyclerView. The constructor and refresh() fill the plans list, and onBindViewHolder draws each
 * row from it. In select mode the checkboxes are shown and drag moves reorder the list in memory.
 * updateOrder() then writes the new order back, and showDeleteDialog() removes every checked plan
 * along with its stored files and questions. The LoadingListener is told whether all rows are
 * checked after each checkbox tap, and its showLoading() is called after a delete.
 */
package com.lordanor.wkb.resources.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.LessonFile;
import com.lordanor.wkb.db.bean.LessonPlan;
import com.lordanor.wkb.db.bean.LessonQuestion;
import com.lordanor.wkb.db.dao.LessonFileDaoHelper;
import com.lordanor.wkb.db.dao.LessonPlanDaoHelper;
import com.lordanor.wkb.db.dao.LessonQuestionDaoHelper;
import com.lordanor.wkb.util.FileUtils2;
import com.lordanor.wkb.offline.listener.ItemTouchHelperAdapter;
import com.lordanor.wkb.resources.callback.LoadingListener;

import app.dialog.CustomAlertDialog;
import app.math.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LessonLocalItem extends RecyclerView.Adapter<LessonLocalItem.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Used to build the confirmation dialog, so it needs to be a context that can show one.
     */
    private Context context;
    /**
     * Never null once the constructor has run, because both loaders swap a null query result for
     * an empty list.
     */
    private List<LessonPlan> plans;
    private LessonItemClickListener itemClickListener;
    /**
     * Controls two things: whether rows show their checkbox area, and whether drag moves and row
     * clicks are acted on.
     */
    private boolean selectMode;
    private LoadingListener selectionListener;

    /**
     * refresh() runs here, so a user must be logged in before the adapter is built.
     */
    public LessonLocalItem(Context context) {
        this.context = context;
        refresh();
    }

    /**
     * Linear search by database id; returns null when no plan in the current list has that id.
     */
    private LessonPlan findPlan(long id) {
        for (LessonPlan l : plans) {
            if (l.getId() == id) {
                return l;
            }
        }
        return null;
    }

    /**
     * Outside select mode a move request is ignored and the list stays as it is. In select mode
     * the two positions are swapped and only that move is announced, so no other row is rebound.
     */
    private void moveItem(int oldIndex, int newIndex) {
        if (selectMode) {
            Collections.swap(plans, oldIndex, newIndex);
            notifyItemMoved(oldIndex, newIndex);
        }
    }

    /**
     * Deletes from the innermost records outward: first each file's questions, then the file rows,
     * then the plan row, and last the plan's folder on disk. Files are found by the plan's lppid
     * plus guid, and questions by each file's fileid plus guid.
     */
    private void deletePlan(LessonPlan plan) {
        //delete files
        List<LessonFile> files = LessonFileDaoHelper.getInstance().queryByLesson(plan.getLppid(), plan.getGuid());
        if (files != null) {
            for (LessonFile f : files) {
                List<LessonQuestion> questions = LessonQuestionDaoHelper.getInstance().queryByFile(f.getFileid(), f.getGuid());
                if (questions != null) {
                    for (LessonQuestion question : questions) {
                        LessonQuestionDaoHelper.getInstance().deleteData(question.getId());
                    }
                }
                LessonFileDaoHelper.getInstance().deleteData(f.getId());
            }
        }
        //delete plan
        LessonPlanDaoHelper.getInstance().deleteData(plan.getId());
        //delete file path
        FileUtils2.deletePath(AppConfig.lessonPackDir
                + plan.getLppid()
                + File.separator);
    }

    /**
     * Returns true for an empty list, since no plan fails the check. For plans checked as [true,
     * false] it stops at the second plan and returns false.
     */
    private boolean allChecked() {
        for (LessonPlan plan : plans) {
            if (!plan.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes every plan whose checked flag is set, whether or not that plan is visible on screen.
     */
    public void showDeleteDialog() {
        new CustomAlertDialog(context)
                .setTitle(BaseApplication.resources().getString(R.string.resource_delete_select))
                .addCancel()
                .addBtn(1,
                        BaseApplication.resources().getString(R.string.delete),
                        new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                // The loop only deletes database rows and never changes plans
                                // itself. The list is replaced after the loop finishes.
                                for (LessonPlan plan : plans) {
                                    if (plan.isChecked()) {
                                        deletePlan(plan);
                                    }
                                }
                                dialog.close();
                                // Reloading from the database is what removes the deleted rows
                                // from the display. The same null guard as refresh() applies.
                                plans = LessonPlanDaoHelper.getInstance().queryByUser(BaseApplication.getLoginUserBean().getUserid());
                                if (plans == null) plans = new ArrayList<>();
                                notifyDataSetChanged();
                                if (selectionListener != null) {
                                    selectionListener.showLoading();
                                }
                            }
                        }).show();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.view_lesson_local_item,
                        parent,
                        false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The plan is captured by the listeners below, so a tap affects the plan bound at this
        // moment, not whatever sits at the row's position later.
        final LessonPlan plan = plans.get(position);
        holder.titleView.setText(plan.getTitle());
        //get subtitle
        StringBuilder stringBuilder = new StringBuilder();
        // Each present field is followed by four spaces and version is added last without one.
        // With grade "G1", subject "Math" and no booklet or version, the subtitle is "G1    Math
        // ".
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
            stringBuilder.append(plan.getVersion()).append("");
        }

        holder.subtitleView.setText(stringBuilder.toString());

        //show or hide select layout
        if (this.selectMode) {
            holder.selectLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectLayout.setVisibility(View.GONE);
        }
        holder.checkBox.setChecked(plan.isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the model flag, not from the checkbox, and the checkbox
                // is then forced to match it.
                boolean isChecked = !plan.isChecked();
                holder.checkBox.setChecked(isChecked);
                findPlan(plan.getId()).setChecked(isChecked);
                if (selectionListener != null) {
                    // Reports true only when every plan is checked, which lets the screen keep a
                    // select-all control in step.
                    selectionListener.setLoading(allChecked());
                }
            }
        });

        //set item click listener
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row opens the plan by id only when not in select mode.
                if (!selectMode && itemClickListener != null) {
                    itemClickListener.onItemClick(plan.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public void setItemClickListener(LessonItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionListener(LoadingListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Sets the same flag on every plan and rebinds every row.
     */
    public void setAllChecked(boolean isChecked) {
        for (LessonPlan plan : plans) {
            plan.setChecked(isChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * Writes ordernum counting up from the end of the list. With four plans, index 3 gets 1, index
     * 2 gets 2, index 1 gets 3 and index 0 gets 4.
     */
    public void updateOrder() {
        long ordernum = 1;
        for (int j = plans.size() - 1; j >= 0; j--) {
            LessonPlan plan = plans.get(j);
            plan.setOrdernum(ordernum);
            // Each plan is written one at a time, so a list of n plans makes n update calls.
            LessonPlanDaoHelper.getInstance().update(plan);
            ordernum++;
        }
    }

    public void setSelectMode(boolean selectMode) {
        // A full rebind is needed because every row's checkbox area depends on this flag.
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        moveItem(fromPosition, toPosition);
    }

    @Override
    public void onItemDissmiss(int position) {
    }

    /**
     * Discards any unsaved order and checked flags by loading a fresh list for the logged-in user.
     */
    public void refresh() {
        int userId = BaseApplication.getLoginUserBean().getUserid();
        plans = LessonPlanDaoHelper.getInstance().queryByUser(userId);
        if (plans == null) plans = new ArrayList<>();
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, subtitleView;
        RelativeLayout itemLayout;
        LinearLayout selectLayout;
        CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.lesson_item);
            ImageView logoView = (ImageView) view.findViewById(R.id.logo);
            titleView = (TextView) view.findViewById(R.id.lesson_title);
            subtitleView = (TextView) view.findViewById(R.id.lesson_subtitle);
            selectLayout = (LinearLayout) view.findViewById(R.id.ll_select);
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            ImageView orderView = (ImageView) view.findViewById(R.id.iv_orde);
        }
    }

    public interface LessonItemClickListener {
        void onItemClick(long id);
    }
}
