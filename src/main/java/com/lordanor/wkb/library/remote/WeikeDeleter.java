/*
 * Removes a recording by deleting its wkbDir + file_name + ".mp4" file and then its database row;
 * the result of the file delete is ignored, and any exception is printed and swallowed, which
 * skips the steps after it.
 */
package com.lordanor.wkb.library.remote;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;

import java.io.File;

public class WeikeDeleter {

    public static void deleteWeike(long id) {
        try {
            WeikeBean bean = WeikeBeanDaoHelper.getInstance().getDataById(id);
            String path = String.format("%s%s%s", AppConfig.wkbDir, bean.getFile_name(), ".mp4");
            new File(path).delete();
            WeikeBeanDaoHelper.getInstance().deleteData(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
