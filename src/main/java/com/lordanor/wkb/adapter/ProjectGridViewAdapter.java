/*
 * Swipeable grid adapter for saved projects: it loads all projects from the DAO, reverses the
 * returned order and flags each by whether its folder under workspaceDir exists. fillValues binds
 * the thumbnail, title, date and a missing-folder warning, and wires delete and rename dialogs; a
 * confirmed delete or a non-empty rename updates the database and calls refresh, which reloads the
 * list the same way. Every cell gets the same fixed size from AppContext.
 */
package com.lordanor.wkb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.dao.ProjectBeanDaoHelper;
import com.lordanor.wkb.util.FileUtils2;
import com.lordanor.wkb.util.FileUtils3;
import com.lordanor.wkb.utils.ImageUtils;
import com.lordanor.wkb.util.BitmapUtils2;

import java.io.File;
import java.util.Collections;
import java.util.List;

import net.calritix.alertdialog.AlertDialog;
import app.math.StringUtils;

public class ProjectGridViewAdapter extends BaseSwipeAdapter {
    public static final String TAG = "ProjectGridViewAdapter";
    private Context mContext;
    /**
     * Projects in display order, reversed from the DAO's order and replaced by each refresh.
     */
    private List<ProjectBean> projectList;

    public ProjectGridViewAdapter(Context mContext) {
        this.mContext = mContext;
        projectList = ProjectBeanDaoHelper.getInstance().getAllData();
        Collections.reverse(projectList);
        checkIsExists();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.project_item;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_project_item, null);
        // Sets the cell to the project width and height from AppContext before returning it, so
        // every cell has the same size.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AppContext.getProjectWidth(), AppContext.getProjectHeight());
        v.setLayoutParams(layoutParams);
        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        final ProjectBean projectBean = projectList.get(position);
        // Ends with a separator so the thumbnail name can be appended, e.g. filepath "p1" gives
        // workspaceDir + "p1/" + thumb.
        String projectBasePath = AppConfig.workspaceDir + projectBean.getFilepath() + File.separator;
        // The tag key says filename, but the stored value is the project id.
        convertView.setTag(R.id.tag_project_filename, projectBean.getId());
        String thumb = projectBean.getThumbnail();
        if (!StringUtils.isEmpty(thumb)) {
            // Decoded from disk on every bind; when decodeBitmap returns null, the default_video
            // drawable is used instead.
            Bitmap bitmap = BitmapUtils2.decodeBitmap(projectBasePath + thumb);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(AppContext.resources(), R.drawable.default_video);
            }
            RelativeLayout projectInfo = (RelativeLayout) convertView.findViewById(R.id.project_info);
            projectInfo.setBackground(ImageUtils.bitmapToDrawable(bitmap));
        } else {
            // Without a thumbnail the background is cleared rather than left as it was.
            convertView.findViewById(R.id.project_info).setBackground(null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.project_title);
        title.setText(projectBean.getTitle());
        TextView date = (TextView) convertView.findViewById(R.id.project_date);
        date.setText(projectBean.getCreate_date());
        ImageView imageview = (ImageView) convertView.findViewById(R.id.project_waring);
        // The flag comes from checkIsExists at the last load, not from the database.
        if (projectBean.getExists()) {
            imageview.setVisibility(View.GONE);
        } else {
            imageview.setVisibility(View.VISIBLE);
        }
        // 删除操作
        final long projectId = projectBean.getId();
        ImageView delete = (ImageView) convertView.findViewById(R.id.project_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog(mContext).setTitle(AppContext.resources().getString(R.string.project_delete_title)).addCancel().addBtn(1, AppContext.resources().getString(R.string.library_delete_ok), new AlertDialog.BtnOnClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        // Removes the record first, then calls deleteDirectory on projectBasePath.
                        ProjectBeanDaoHelper.getInstance().deleteData(projectId);
                        FileUtils2.deleteDirectory(projectBasePath);
                        alertDialog.close();
                        refresh();
                        closeAllItems();
                    }
                }).show();
            }
        });
        // 重命名操作
        ImageView edit = (ImageView) convertView.findViewById(R.id.project_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog(mContext).setText(projectBean.getTitle()).addInput(AppContext.resources().getString(R.string.library_edit_title)).addCancel().addBtn(AppContext.resources().getString(R.string.library_edit_ok), new AlertDialog.BtnOnClickListener() {

                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        String title = alertDialog.getText();
                        // An empty title changes nothing, but the swipe items still close and the
                        // dialog is cancelled.
                        if (!StringUtils.isEmpty(title)) {
                            // Re-reads the project by id instead of using the captured bean, whose
                            // list is replaced by any refresh since binding.
                            ProjectBean projectBean = ProjectBeanDaoHelper.getInstance().getDataById(projectId);
                            projectBean.setTitle(title);
                            ProjectBeanDaoHelper.getInstance().update(projectBean);
                            refresh();
                        }
                        closeAllItems();
                        alertDialog.cancel();
                    }
                }).show();
            }
        });
    }

    @Override
    public int getCount() {
        return projectList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem gives null, and getItemId just echoes the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void checkIsExists() {
        for (ProjectBean projectBean : projectList) {
            // Checks workspaceDir + filepath with no trailing separator, e.g. filepath "p1" checks
            // workspaceDir + "p1".
            String filepath = AppConfig.workspaceDir + projectBean.getFilepath();
            if (FileUtils3.fileExists(filepath)) {
                projectBean.setExists(true);
            } else {
                projectBean.setExists(false);
            }
        }
    }

    /**
     * Reloads, reverses and rechecks before notifyDataSetChanged, so cells redraw with fresh
     * existence flags.
     */
    public void refresh() {
        projectList = ProjectBeanDaoHelper.getInstance().getAllData();
        Collections.reverse(projectList);
        checkIsExists();
        notifyDataSetChanged();
    }

}
