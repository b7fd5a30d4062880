/*
 * Imports an audio or PDF file into the app's storage on a background thread. The file's MD5 names
 * the copy, so the same content imported twice is copied and recorded only once. Each new copy
 * also gets a database row with the MD5 as guid, the original file name as title and the current
 * date. Other mime types are hashed and then ignored.
 */
package com.lordanor.wkb.util;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.db.dao.AudioBeanDaoHelper;
import com.lordanor.wkb.db.dao.PdfBeanDaoHelper;

import app.math.StringUtils;

import java.io.File;

public class MediaImporter {

    public static void importMedia(final String mimeType, final String path) {
        // Starts a new thread for every call. Nothing is returned or reported back, so callers
        // cannot tell when or whether the import finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                String md5 = FileUtils3.getFileMd5(file);
                switch (mimeType) {
                    case "audio/mpeg": {
                        String distPath = AppConfig.audioDir + md5 + ".3pm";
                        // This existence check guards against duplicates: both the copy and the
                        // database insert are skipped when the target file already exists.
                        if (!FileUtils3.fileExists(distPath)) {
                            FileUtils3.copyFile(path, distPath);
                            AudioBean data = new AudioBean();
                            data.setGuid(md5);
                            data.setTitle(file.getName());
                            data.setPublish_date(StringUtils.getCurrentDate());
                            AudioBeanDaoHelper.getInstance().addData(data);
                        }
                        break;
                    }
                    case "application/pdf": {
                        String distPath = AppConfig.resourcesDir + md5 + ".fdp";
                        if (!FileUtils3.fileExists(distPath)) {
                            FileUtils3.copyFile(path, distPath);
                            PdfBean data = new PdfBean();
                            data.setGuid(md5);
                            data.setTitle(file.getName());
                            data.setPublish_date(StringUtils.getCurrentDate());
                            PdfBeanDaoHelper.getInstance().addData(data);
                        }
                        break;
                    }
                }
            }

        }).start();
    }

}
