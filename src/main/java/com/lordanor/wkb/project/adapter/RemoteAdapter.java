/*
 * Binds cloud project beans to cards. Each bind resets button visibility, fills title, relative
 * date and type icon, and attaches one ItemOnClickListener per row. That listener forwards delete
 * and download taps to the host's OnClickListener along with the bean and the row view. After
 * refresh the adapter holds the caller's list itself, so later additions and clears change that
 * list.
 */
package com.lordanor.wkb.project.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.ProjectBean;

import app.editbar.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for cloud projects. Edit and upload are hidden, delete and download are shown, and the
 * thumbnail is loaded by Glide from getThumbnail().
 */
public class RemoteAdapter extends RecyclerView.Adapter<RemoteAdapter.ViewHolder> {
  private List<ProjectBean> projects = new ArrayList<>();
  private OnClickListener onClickListener;

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    final ProjectBean projectBean = projects.get(position);
    // A fresh listener per bind ties taps to this row's current bean, not one from an earlier use
    // of the recycled holder.
    final ItemOnClickListener listener = new ItemOnClickListener(holder.base, projectBean);
    // Visibility is set on each bind, so recycled rows all show the same button set.
    holder.edit.setVisibility(View.INVISIBLE);
    holder.delete.setVisibility(View.VISIBLE);
    holder.delete.setOnClickListener(listener);
    holder.upload.setVisibility(View.INVISIBLE);
    holder.download.setVisibility(View.VISIBLE);
    holder.download.setOnClickListener(listener);
    holder.downloadmask.setVisibility(View.GONE);

    holder.title.setText(projectBean.getTitle());
    String create_date = projectBean.getCreate_date();
    // A null date clears the text, so an old row's date is not left behind.
    if (create_date != null) {
      holder.date.setText(DateUtils.formatTimeAgo(create_date));
    } else {
      holder.date.setText("");
    }
    // Only type "02" gets the PDF icon; any other value, null included, shows the default one.
    if("02".equals(projectBean.getType())){
      holder.iv_type.setImageResource(R.drawable.project_pdf);
    }else {
      holder.iv_type.setImageResource(R.drawable.project_wkb);
    }
    // Glide loads the thumbnail reference asynchronously into the cover; the application context
    // ties the request to the app's lifetime rather than to a screen.
    Glide.with(BaseApplication.context()).load(projectBean.getThumbnail()).into(holder.cover);
  }

  @Override
  public RemoteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflated with the parent for layout params but not attached, since RecyclerView attaches
    // rows itself.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_remote_project_item, parent, false);
    return new RemoteAdapter.ViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return projects.size();
  }

  public void refresh(List<ProjectBean> projectBeanList) {
    // Keeps the caller's list rather than a copy, so addAllData and clearData later change that
    // list.
    this.projects = projectBeanList;
    notifyDataSetChanged();
  }

  public void addAllData(List<ProjectBean> data) {
    projects.addAll(data);
    notifyDataSetChanged();
  }

  public void clearData() {
    // Clears without a change notification.
    projects.clear();
  }

  public void setOnClickListener(OnClickListener onClickListener) {
    this.onClickListener = onClickListener;
  }

  public interface OnClickListener {
    void onClick(ProjectBean projectBean);

    void onUploadClick(ProjectBean projectBean);

    void onDeleteClick(ProjectBean projectBean);

    void onEditClick(ProjectBean projectBean);

    void onDownloadClick(ProjectBean projectBean, View view);
  }

  private class ItemOnClickListener implements View.OnClickListener {
    private ProjectBean projectBean;
    private View itemView;

    public ItemOnClickListener(View item, ProjectBean projectBean) {
      this.itemView = item;
      this.projectBean = projectBean;
    }

    /**
     * Ignores taps while no host listener is set; otherwise the clicked view's id picks the
     * callback.
     */
    @Override
    public void onClick(View v) {
      if (onClickListener == null) {
        return;
      }
      switch (v.getId()) {
        case R.id.project_info:
          onClickListener.onClick(projectBean);
          break;
        case R.id.project_cloud:
          onClickListener.onUploadClick(projectBean);
          break;
        case R.id.project_download:
          onClickListener.onDownloadClick(projectBean, itemView);
          break;
        case R.id.project_delete:
          onClickListener.onDeleteClick(projectBean);
          break;
        case R.id.project_edit:
          onClickListener.onEditClick(projectBean);
          break;
      }
    }
  }


  public class ViewHolder extends RecyclerView.ViewHolder {
    public ImageView cover, edit, delete, upload, download;
    public TextView title, date;
    public LinearLayout info;
    public FrameLayout downloadmask;
    public View base;
    private ImageView iv_type;

    /**
     * The casts need the layout's edit, delete, upload and download ids to be ImageViews.
     */
    public ViewHolder(View itemView) {
      super(itemView);
      this.base = itemView;
      cover = (ImageView) itemView.findViewById(R.id.project_cover);
      edit = (ImageView) itemView.findViewById(R.id.project_edit);
      delete = (ImageView) itemView.findViewById(R.id.project_delete);
      upload = (ImageView) itemView.findViewById(R.id.project_cloud);
      download = (ImageView) itemView.findViewById(R.id.project_download);
      info = (LinearLayout) itemView.findViewById(R.id.project_info);
      title = (TextView) itemView.findViewById(R.id.project_title);
      date = (TextView) itemView.findViewById(R.id.project_date);
      downloadmask = (FrameLayout) itemView.findViewById(R.id.project_download_mask);
      iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
    }
  }
}
