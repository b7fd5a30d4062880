/*
 * Shows stored audio records as a RecyclerView list: each row has a title, a subtitle built from
 * the non-empty descriptive fields, a warning icon when the audio file is missing on disk, and a
 * checkbox area shown in selection mode. Selection is kept in each bean's seleted flag; checkbox
 * taps report through LoadingListener.setLoading, and a confirmed bulk delete reports through
 * showLoading. Dragging by the order icon swaps rows only in selection mode and persists the order
 * by rewriting every row in the table. Deletes and refresh reload with getAllData and reverse the
 * result.
 */
package com.lordanor.wkb.resources.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.db.dao.AudioBeanDaoHelper;
import com.lordanor.wkb.util.FileUtils3;
import com.lordanor.wkb.offline.listener.ItemDragListener;
import com.lordanor.wkb.offline.listener.ItemTouchHelperAdapter;
import com.lordanor.wkb.resources.callback.LoadingListener;

import app.dialog.CustomAlertDialog;
import app.math.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioLocalItem extends RecyclerView.Adapter<AudioLocalItem.ViewHolder> implements ItemTouchHelperAdapter {

    public interface ItemClickListener {
        void onItemClick(AudioBean bean, int position, View view);
    }

    private ItemClickListener itemClickListener;
    private Context context;
    private LoadingListener selectionListener;
    private List<AudioBean> beans;
    /**
     * Scratch list reused by saveOrder to hold the id each bean had before it was re-inserted, so
     * those old rows can be deleted afterwards.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();
    private boolean selectionMode = false;
    private ItemDragListener dragListener;


    public AudioLocalItem(Context context, ItemDragListener onstartDragListener) {
        this.context = context;
        this.dragListener = onstartDragListener;
        // The first load uses queryOrdeById, while refresh and both delete paths reload through
        // getAllData followed by a reverse.
        beans = AudioBeanDaoHelper.getInstance().queryOrdeById();
        updateExistence();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        swapItems(fromPosition, toPosition);
    }

    @Override
    public void onItemDissmiss(int position) {

    }

    private void swapItems(int fromPosition, int toPosition) {
        // Outside selection mode a move is ignored and the list, table and view stay unchanged.
        // Each accepted move calls saveOrder, which rewrites every row.
        if (selectionMode) {
            Collections.swap(beans, fromPosition, toPosition);
            saveOrder();
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    private void updateExistence() {
        for (AudioBean bean : beans) {
            String audioId = bean.getGuid();
            // Checks the file at audioDir + guid + ".3pm"; the stored flag drives the warning icon
            // in onBindViewHolder.
            bean.setIsExists(FileUtils3.isNonEmptyPathExists(AppConfig.audioDir + audioId + ".3pm"));
        }
    }

    /**
     * Returns the ids of selected beans as strings in list order; the list is empty when nothing
     * is selected.
     */
    public ArrayList<String> getSelectedIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (int position = 0; position < beans.size(); position++) {
            AudioBean bean = beans.get(position);
            if (bean.isSeleted()) {
                ids.add(String.valueOf(bean.getId()));
            }
        }
        return ids;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_audio_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final AudioBean bean = beans.get(position);
        holder.titleView.setText(bean.getTitle());


        // Each non-empty field is followed by four spaces, so a trailing gap remains: grade "G3"
        // and subject "Math" alone give "G3    Math    ".
        StringBuilder stringBuilder = new StringBuilder();

        if (!StringUtils.isEmpty(bean.getGrade())) {
            stringBuilder.append(bean.getGrade());
            stringBuilder.append("    ");
        }
        if (!StringUtils.isEmpty(bean.getBooklet())) {
            stringBuilder.append(bean.getBooklet());
            stringBuilder.append("    ");
        }
        if (!StringUtils.isEmpty(bean.getSubject())) {
            stringBuilder.append(bean.getSubject());
            stringBuilder.append("    ");
        }
        if (!StringUtils.isEmpty(bean.getTbedition())) {
            stringBuilder.append(bean.getTbedition());
            stringBuilder.append("    ");
        }
        if (!StringUtils.isEmpty(bean.getPublish_date())) {
            stringBuilder.append(bean.getPublish_date());
            stringBuilder.append("    ");
        }

        holder.subtitleView.setText(stringBuilder.toString());
        holder.leftLayout.setTag(R.id.tag_resource_filepath, bean.getId());
        //图标
        if (bean.isExists()) {
            holder.warningIcon.setVisibility(View.GONE);
        } else {
            holder.warningIcon.setVisibility(View.VISIBLE);
        }
        if (bean.isSeleted()) {
            holder.selectCheckBox.setChecked(true);
        } else {
            holder.selectCheckBox.setChecked(false);
        }

        holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is set from the old flag inverted before the loop flips the flag on
                // each bean whose id matches, so box and data end up agreeing without a rebind.
                holder.selectCheckBox.setChecked(!bean.isSeleted());
                for (int k = 0; k < beans.size(); k++) {
                    AudioBean motion = beans.get(k);
                    if (bean.getId() == motion.getId()) {
                        //修改数据，不用刷新列表
                        motion.setSeleted(!motion.isSeleted());
                    }
                }
                if (selectionListener != null) {
                    // Passes hasSelected(), which is true when at least one bean is selected, not
                    // only when all are.
                    selectionListener.setLoading(hasSelected());
                }
            }
        });

        holder.orderIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the order icon starts a drag through dragListener; returning false
                // leaves the event to other handlers.
                dragListener.onStartDrags(holder);
                return false;
            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CustomAlertDialog(context).setTitle(BaseApplication.resources().getString(R.string.resource_delete_title))
                        .addCancel()
                        .addBtn(1, BaseApplication.resources().getString(R.string.delete), new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                //删除数据库
                                AudioBeanDaoHelper.getInstance().deleteData(bean.getId());
                                dialog.close();
                                // The whole list is reloaded after a single delete instead of
                                // removing one position, so every row is rebound from fresh data.
                                beans = AudioBeanDaoHelper.getInstance().getAllData();
                                Collections.reverse(beans);
                                notifyDataSetChanged();

                            }
                        }).show();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row clicks reach the listener only while the bean's checkbox flag is off;
                // showCheckBoxes and hideCheckBoxes set that flag. position is the value captured
                // at bind time.
                if (itemClickListener != null && !bean.isVisCheckBox()) {
                    itemClickListener.onItemClick(bean, position, v);
                }
            }
        });
        // INVISIBLE keeps the checkbox area's space, so rows keep the same layout in and out of
        // selection mode.
        holder.selectLayout.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

    }

    public void setSelectionListener(LoadingListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Rebinding every row shows or hides the select area; the same flag gates swapItems.
     */
    public void setSelectionMode(boolean mode) {
        this.selectionMode = mode;
        notifyDataSetChanged();

    }

    /**
     * Nothing changes until the delete button is confirmed. Then each selected bean is deleted,
     * the list is reloaded and reversed, and showLoading tells the host, which in PPTList leaves
     * edit mode.
     */
    public void deleteSelected() {
        new CustomAlertDialog(context).setTitle(BaseApplication.resources().getString(R.string.resource_delete_select))
                .addCancel()
                .addBtn(1, BaseApplication.resources().getString(R.string.delete), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        //删除数据库
                        dialog.close();

                        for (int i = 0; i < beans.size(); i++) {
                            AudioBean bean = beans.get(i);
                            if (bean.isSeleted()) {
                                AudioBeanDaoHelper.getInstance().deleteData(bean.getId());
                                dialog.close();

                            }
                        }
                        beans = AudioBeanDaoHelper.getInstance().getAllData();
                        Collections.reverse(beans);
                        notifyDataSetChanged();
                        if (selectionListener != null) {
                            selectionListener.showLoading();
                        }

                    }
                }).show();

    }

    /**
     * Returns on the first selected bean found; an empty list gives false.
     */
    public boolean hasSelected() {
        for (AudioBean bean : beans) {
            if (bean.isSeleted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flags and rebinds but calls no listener, so a host's select-all label is not
     * updated from here.
     */
    public void selectAll() {
        for (final AudioBean bean : beans) {
            bean.setSeleted(true);
        }
        notifyDataSetChanged();
    }


    public void deselectAll() {
        for (final AudioBean bean : beans) {
            bean.setSeleted(false);
        }
        notifyDataSetChanged();
    }


    public void hideCheckBoxes() {
        for (final AudioBean bean : beans) {
            bean.setVisCheckBox(false);
        }

        notifyDataSetChanged();
    }


    public void showCheckBoxes() {
        for (final AudioBean bean : beans) {
            bean.setVisCheckBox(true);
        }
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    /**
     * Captures every current id, then inserts each bean again with a null id from last to first,
     * then deletes the old rows. For list [A, B, C] the inserts run C, B, A, and reversing that
     * gives back [A, B, C] when getAllData returns rows in insertion order.
     */
    public void saveOrder() {
        selectedIds.clear();
        for (int i = 0; i < beans.size(); i++) {
            selectedIds.add(beans.get(i).getId());
        }
        // 按当前顺序倒序重新写入，生成新的id
        for (int i = beans.size() - 1; i >= 0; i--) {
            AudioBean bean = beans.get(i);
            bean.setId(null);
            AudioBeanDaoHelper.getInstance().addData(bean);
        }

        //删除之前的数据
        for (Long id : selectedIds) {
            AudioBeanDaoHelper.getInstance().deleteData(id);
        }
    }

    /**
     * Unlike the delete paths, this also rechecks file existence on the newly loaded beans before
     * rebinding every row.
     */
    public void refresh() {
        beans = AudioBeanDaoHelper.getInstance().getAllData();
        Collections.reverse(beans);
        updateExistence();
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView subtitleView;
        private final LinearLayout leftLayout;
        private final ImageView warningIcon;
        private final ImageView deleteIcon;
        /**
         * This field holds the view found by R.id.audio_item and hides RecyclerView.ViewHolder's
         * own itemView, so row click listeners attach to that inner view.
         */
        private final View itemView;
        private final CheckBox selectCheckBox;
        private final LinearLayout selectLayout;
        private final ImageView orderIcon;

        public ViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.audio_item_title);
            subtitleView = (TextView) view.findViewById(R.id.audio_item_subtitle);
            leftLayout = (LinearLayout) view.findViewById(R.id.audio_item_left);
            warningIcon = (ImageView) view.findViewById(R.id.audio_waring);
            deleteIcon = (ImageView) view.findViewById(R.id.audio_delete);
            itemView = view.findViewById(R.id.audio_item);
            selectLayout = view.findViewById(R.id.ll_select);
            selectCheckBox = view.findViewById(R.id.cb_select);
            orderIcon = view.findViewById(R.id.iv_orde);

        }

    }


}
