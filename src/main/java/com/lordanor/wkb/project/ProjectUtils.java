/*
 * Saves the whiteboard's current drawing as a project, keeping the core library's ProjectBean and
 * the database's ProjectBean in step by copying fields between them. save() overwrites the
 * database row that matches a GUID and falls back to a save-as dialog when no row exists. The
 * save-as path asks for a title, saves through the core library, checks the saved files, adds a
 * database row, and makes that row the current project. Both paths refuse to save when the drawing
 * has no actions, and they report their outcome through toasts.
 */
package com.lordanor.wkb.project;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.dao.ProjectBeanDaoHelper;
import com.lordanor.wkb.importer.ImportManager;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.ObjectCopier;

import app.dialog.CustomAlertDialog;
import app.math.StringUtils;

import wkb.core2.export.ProjectBean;
import wkb.core2.export.Wkb;

public class ProjectUtils {
	
	public static void save(Context context,String projectGuid){
        if (Wkb.getTotalActionSize() == 0) {
            BaseApplication.showToast(R.string.project_noaction);
            return;
		}else{
            ProjectBeanDaoHelper projectDao=ProjectBeanDaoHelper.getInstance();
            // The lookup by GUID decides the path: no row means the drawing was never stored, so
            // it is saved as a new project.
            com.lordanor.wkb.db.bean.ProjectBean dbBean=projectDao.queryByGuid(projectGuid);
            if(dbBean==null){
                saveAs(context);
            }else{

                wkb.core2.export.ProjectBean mBean=new wkb.core2.export.ProjectBean();
                try {
                    // Fields flow both ways. The database row seeds the core bean, the core save
                    // may change it, and the changed values are copied back so the update below
                    // stores them. The row is updated only when the save returns "success".
                    ObjectCopier.copyFields(dbBean,mBean);
                    String result=Wkb.saveProject2(mBean);
                    ObjectCopier.copyFields(mBean,dbBean);
                    String resultText=null;
                    if ("success".equals(result)) {
                        projectDao.update(dbBean);
                        resultText=BaseApplication.resources().getString(R.string.project_save_ok);
                    }else{
                        resultText=BaseApplication.resources().getString(R.string.project_save_error);
                    }
                    BaseApplication.showToast(resultText);
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseApplication.showToast(e.getMessage());
                }
            }
        }
    }

	/**
	 * Turns the returned message into a toast. An empty message means the dialog opened, and the
	 * dialog reports its own outcome.
	 */
	public static void saveAs(Context context){
        String message=saveAs(context,null);
        if(!TextUtils.isEmpty(message)){
            BaseApplication.showToast(message);
        }
	}

    /**
     * Returns the no-action message when there is nothing to save, and otherwise an empty string
     * once the dialog is shown. The save outcome arrives later as a toast from the button handler.
     * The listener is passed to the dialog's dismiss callback.
     */
    public static String saveAs(Context context,DialogInterface.OnDismissListener listener) {
        String reuslt="";
        if (Wkb.getTotalActionSize() == 0) {
            return context.getString(
                    R.string.project_noaction);
        }

        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.addInput(BaseApplication.resources().getString(R.string.project_dialog_title),36);
        dialog.addCancel(new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                dialog.close();
            }
        });
        dialog.setOnDismissListener(listener);
        dialog.addBtn(BaseApplication.resources().getString(R.string.project_dialog_save),new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog1) {
                String inputStr = dialog1.getText();
                // An empty title does nothing, so the dialog stays open for another try.
                if(StringUtils.isEmpty(inputStr)){
                }else{
                    wkb.core2.export.ProjectBean mBean = new wkb.core2.export.ProjectBean();
                    mBean.setTitle(inputStr);
                    dialog1.close();
                    try {
                        String result = null;
                        result = Wkb.saveProject2(mBean);
                        String resultTip = BaseApplication.resources().getString(
                                R.string.project_save_error);
                        if ("success".equals(result)) {
                            // A success reply is not enough on its own: the database row is added
                            // only when the core library confirms the project at the saved file
                            // path.
                            if(checkFiles(mBean)){
                                com.lordanor.wkb.db.bean.ProjectBean dbBean=new com.lordanor.wkb.db.bean.ProjectBean();
                                ObjectCopier.copyFields(mBean,dbBean);
                                // Records the screen orientation at save time as "1" for portrait
                                // and "0" otherwise.
                                dbBean.setPortrait(DeviceUtils.isPortrait()?"1":"0");
                                ProjectBeanDaoHelper.getInstance().addData(dbBean);
                                //保存成功后 加载数据库刚入库对象为当前ＧＵＩＤ
                                com.lordanor.wkb.db.bean.ProjectBean tempDbBean = ProjectBeanDaoHelper.getInstance().queryByGuid(dbBean.getGuid());
                                if (tempDbBean != null) {
                                    // The id comes from the re-queried row rather than from
                                    // dbBean, so the core library holds the id the database
                                    // assigned.
                                    Wkb.setProjectId(tempDbBean.getId());
                                    Wkb.setProjectName(tempDbBean.getTitle());
                                    Wkb.setGUID(tempDbBean.getGuid());
                                }

                                resultTip = BaseApplication.resources().getString(
                                        R.string.project_save_ok);
                            }

                        }
                        BaseApplication.showToast(resultTip);
                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseApplication.showToast(BaseApplication.resources().getString(
                                R.string.project_save_error)
                                + e.getMessage());
                    }
                }
            }
        });
        dialog.show();
        // The title is filled in after show(), so the input starts with the import manager's
        // title.
        dialog.setText(ImportManager.getInstance().getTitle());
        return reuslt;
    }

    private static boolean checkFiles(ProjectBean bean){
        return  Wkb.checkProject(bean.getFilepath());
    }
	

}
