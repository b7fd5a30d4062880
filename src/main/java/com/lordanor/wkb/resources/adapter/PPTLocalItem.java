/*
 * Adapter for locally stored PDF and PPT resources, kept as PdfBean rows in the database. It loads
 * the beans and marks each as present or missing on disk. Rows support open, single delete via
 * button or swipe, multi-select delete, and drag reordering. Drag reordering works only in select
 * mode and is saved by persistOrder(). Checkbox visibility and selection are stored as flags on
 * each bean, not on the adapter. The LoadingListener is told whether all beans are selected after
 * each checkbox tap, and its showLoading() is called after a multi-delete.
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
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.db.dao.PdfBeanDaoHelper;
import com.lordanor.wkb.util.FileUtils3;
import com.lordanor.wkb.offline.listener.ItemDragListener;
import com.lordanor.wkb.offline.listener.ItemTouchHelperAdapter;
import com.lordanor.wkb.resources.callback.LoadingListener;
import com.lordanor.wkb.resources.download.PdfFileCleaner;

import app.dialog.CustomAlertDialog;
import app.math.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PPTLocalItem extends RecyclerView.Adapter<PPTLocalItem.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Scratch list reused by persistOrder to hold the ids that existed before re-inserting; it is
     * cleared on each call.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();
    private Context context;
    private List<PdfBean> pdfs;
    private ItemDragListener dragListener;
    private PdfItemClickListener itemClickListener;
    private LoadingListener selectionListener;
    /**
     * Only gates drag moves. Row checkboxes depend on each bean's visCheckBox flag instead.
     */
    private boolean selectMode;

    public PPTLocalItem(Context context, ItemDragListener dragListener) {
        this.context = context;
        this.dragListener = dragListener;
        // The first load uses queryOrdeById, while refresh() and the delete paths use getAllData
        // reversed.
        pdfs = PdfBeanDaoHelper.getInstance().queryOrdeById();
        refreshExistence();
    }

    /**
     * Deletes the bean at the given position, after confirmation, then reloads the whole list
     * reversed.
     */
    private void deleteItem(final int position) {
        // The position is read only when the user confirms. The bean deleted is whatever sits at
        // that index at that moment.
        new CustomAlertDialog(context)
                .setTitle(BaseApplication.resources().getString(R.string.resource_delete_title))
                .addCancel()
                .addBtn(1,
                        BaseApplication.resources().getString(R.string.delete),
                        new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                PdfBean bean = pdfs.get(position);
                                PdfFileCleaner.deletePdfFiles(bean.getId());
                                dialog.close();
                                // Existence flags are not recomputed on this reload, unlike in
                                // refresh().
                                pdfs = PdfBeanDaoHelper.getInstance().getAllData();
                                Collections.reverse(pdfs);
                                notifyDataSetChanged();
                            }
                        }).show();
    }

    /**
     * Moves are applied only in select mode. They change memory only, until persistOrder() writes
     * them out.
     */
    private void moveItem(int oldIndex, int newIndex) {
        if (selectMode) {
            Collections.swap(pdfs, oldIndex, newIndex);
            notifyItemMoved(oldIndex, newIndex);
        }
    }

    /**
     * A bean counts as present when the file named by its guid plus ".fdp" in the resources folder
     * exists and is not empty.
     */
    private void refreshExistence() {
        for (PdfBean pdf : pdfs) {
            String guid = pdf.getGuid();
            pdf.setIsExists(FileUtils3
                    .isNonEmptyPathExists(AppConfig.resourcesDir + guid + ".fdp"));
        }
    }

    /**
     * Returns true for an empty list, so an empty adapter reports that everything is selected.
     */
    private boolean areAllSelected() {
        for (PdfBean bean : pdfs) {
            if (!bean.isSeleted()) {
                return false;
            }
        }
        return true;
    }

    private boolean hasSelection() {
        for (int i = 0; i < pdfs.size(); i++) {
            if (pdfs.get(i).isSeleted()) return true;
        }
        return false;
    }

    /**
     * With nothing selected only a toast is shown and no dialog appears.
     */
    public void deleteSelected() {
        if (hasSelection()) {// check whether any resource is selected
            new CustomAlertDialog(context)
                    .setTitle(BaseApplication.resources().getString(R.string.resource_delete_select))
                    .addCancel()
                    .addBtn(1,
                            BaseApplication.resources().getString(R.string.delete),
                            new CustomAlertDialog.ButtonClickListener() {
                                @Override
                                public void onClick(CustomAlertDialog dialog) {
                                    // Each selected bean's files are removed by id while the list
                                    // is being walked. The list itself is replaced only after the
                                    // loop.
                                    for (int pos = 0; pos < pdfs.size(); pos++) {
                                        PdfBean bean = pdfs.get(pos);
                                        if (bean.isSeleted()) {
                                            PdfFileCleaner.deletePdfFiles(bean.getId());
                                            dialog.close();
                                        }
                                    }
                                    pdfs = PdfBeanDaoHelper.getInstance().getAllData();
                                    Collections.reverse(pdfs);
                                    notifyDataSetChanged();
                                    if (selectionListener != null) {
                                        selectionListener.showLoading();
                                    }
                                }
                            }).show();
        } else {
            BaseApplication.showToast(R.string.select_delete_res);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.view_resource_item,
                        parent,
                        false);
        return new ViewHolder(rootView);
    }

    /**
     * Listeners are set again on every bind because holders are recycled between beans.
     */
    @Override public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final PdfBean bean = pdfs.get(position);
        holder.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A tap only opens the resource while checkboxes are hidden, so in select mode
                // tapping the row does nothing. Both type branches report type 1.
                if (!bean.isVisCheckBox()) {
                    if ("2".equals(bean.getPpttype())) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(bean, 1);
                        }
                    } else {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(bean, 1);
                        }
                    }
                }
            }
        });

        // Types "2" and "3" get the PPT icon, and any other value, including null, gets the PDF
        // icon.
        if ("2".equals(bean.getPpttype()) || "3".equals(bean.getPpttype())) {
            holder.logoView.setImageResource(R.drawable.ppt); //set icon
        } else {
            holder.logoView.setImageResource(R.drawable.pdf); //set icon
        }
        holder.titleView.setText(bean.getTitle());

        //concatenate all strings
        StringBuilder stringBuilder = new StringBuilder();
        // Order is grade, booklet, subject, edition, then publish date, each followed by four
        // spaces. For example, grade "G3" with subject "Art" gives "G3    Art    ".
        if (!StringUtils.isEmpty(bean.getGrade())) {
            stringBuilder.append(bean.getGrade()).append("    ");
        }

        if (!StringUtils.isEmpty(bean.getBooklet())) {
            stringBuilder.append(bean.getBooklet()).append("    ");
        }

        if (!StringUtils.isEmpty(bean.getSubject())) {
            stringBuilder.append(bean.getSubject()).append("    ");
        }

        if (!StringUtils.isEmpty(bean.getTbedition())) {
            stringBuilder.append(bean.getTbedition()).append("    ");
        }

        if (!StringUtils.isEmpty(bean.getPublish_date())) {
            stringBuilder.append(bean.getPublish_date()).append("    ");
        }

        holder.subtitleView.setText(stringBuilder.toString());

        if (bean.isExists()) {
            holder.warningView.setVisibility(View.GONE);
        } else {
            // The missing-file warning appears only for type "1" beans. Other types with no local
            // file show no warning.
            if ("1".equals(bean.getPpttype())) {
                holder.warningView.setVisibility(View.VISIBLE);
            } else {
                holder.warningView.setVisibility(View.GONE);
            }
        }

        //set order listener
        holder.orderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the handle starts a drag. Returning false leaves the event
                // unconsumed for other handlers.
                dragListener.onStartDrags(holder);
                return false;
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current position, not the bound one, so a row that has been
                // dragged deletes the right bean.
                deleteItem(holder.getAdapterPosition());
            }
        });

        // Driven per bean by showCheckBoxes and hideCheckBoxes, not by selectMode.
        if (bean.isVisCheckBox()) {
            holder.selectLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectLayout.setVisibility(View.GONE);
        }

        if (bean.isSeleted()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new checkbox state is the opposite of the bean's flag, and the loop below
                // then flips that flag on the matching bean.
                holder.checkBox.setChecked(!bean.isSeleted());
                for (int i = 0; i < pdfs.size(); i++) {
                    PdfBean pdf = pdfs.get(i);
                    if (bean.getId() == pdf.getId()) {
                        pdf.setSeleted(!pdf.isSeleted());
                    }
                }
                if (selectionListener != null) {
                    selectionListener.setLoading(areAllSelected());
                }
            }
        });
    }

    public void setItemClickListener(PdfItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionListener(LoadingListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSelectMode(boolean selectMode) {
        // No rebind happens here because nothing drawn depends on this flag.
        this.selectMode = selectMode;
    }

    public void selectAll() {
        for (PdfBean bean : pdfs) {
            bean.setSeleted(true);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (PdfBean bean : pdfs) {
            bean.setSeleted(false);
        }
        notifyDataSetChanged();
    }

    public void hideCheckBoxes() {
        for (PdfBean bean : pdfs) {
            bean.setVisCheckBox(false);
        }
        notifyDataSetChanged();
    }

    public void showCheckBoxes() {
        for (PdfBean bean : pdfs) {
            bean.setVisCheckBox(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Rewrites the current order into the database by inserting a fresh copy of each bean and then
     * deleting the old rows. The old ids must be collected first, because adding a bean happens
     * after its id has been set to null.
     */
    public void persistOrder() {
        // get all ids
        selectedIds.clear();
        for (int i = 0; i < pdfs.size(); i++) {
            selectedIds.add(pdfs.get(i).getId());
        }

        // insert new records
        for (int i = pdfs.size() - 1; i >= 0; i--) {
            PdfBean bean = pdfs.get(i);
            bean.setId(null);
            PdfBeanDaoHelper.getInstance().addData(bean);
        }

        // remove old records
        for (Long oldId : selectedIds) {
            PdfBeanDaoHelper.getInstance().deleteData(oldId);
        }
    }

    @Override
    public int getItemCount() {
        return pdfs.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        moveItem(fromPosition, toPosition);
    }

    @Override
    public void onItemDissmiss(int position) {
        // A swipe opens the same confirmation as the delete button. The bean is deleted only if
        // the user confirms.
        deleteItem(position);
    }

    public void refresh() {
        // Replaces the list, rechecks file existence, and resets any unsaved order or selection.
        pdfs = PdfBeanDaoHelper.getInstance().getAllData();
        Collections.reverse(pdfs);
        refreshExistence();
        notifyDataSetChanged();
    }

    public interface PdfItemClickListener {
        void onItemClick(PdfBean bean, int type);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout leftLayout;
        private final LinearLayout selectLayout;
        private final CheckBox checkBox;
        private final ImageView logoView, warningView, deleteView, orderView;
        private final TextView titleView;
        private final TextView subtitleView;

        public ViewHolder(View itemView) {
            super(itemView);
            leftLayout = (LinearLayout) itemView.findViewById(R.id.resource_item_left);
            logoView = (ImageView) itemView.findViewById(R.id.logo);
            titleView = (TextView) itemView.findViewById(R.id.resource_item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.resource_item_subtitle);
            warningView = (ImageView) itemView.findViewById(R.id.pdf_waring);
            deleteView = (ImageView) itemView.findViewById(R.id.resource_delete);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            selectLayout = (LinearLayout) itemView.findViewById(R.id.ll_select);
            orderView = (ImageView) itemView.findViewById(R.id.iv_orde);
        }
    }
}
