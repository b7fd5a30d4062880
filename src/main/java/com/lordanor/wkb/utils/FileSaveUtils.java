/*
 * Copies an imported PDF or MP3 into the app's own folders and records it in the database, on a
 * new background thread so the caller returns at once with no result. The copy is named after the
 * file's MD5, and both the copy and the database row happen only when that name does not exist
 * yet. Importing the same content twice therefore gives one file and one record.
 */
package com.lordanor.wkb.utils;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.db.dao.AudioBeanDaoHelper;
import com.lordanor.wkb.db.dao.PdfBeanDaoHelper;
import com.lordanor.wkb.util.FileUtils3;

import java.io.File;

import app.math.StringUtils;

public class FileSaveUtils {
    public static void save(final String type, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // type must not be null, since switching on a null String throws inside the
                // thread.
                File file = new File(path);
                final String md5 = FileUtils3.getFileMd5(file);
                switch (type) {
                    case "application/pdf":
                        // The target name is the resources directory plus the digest plus ".fdp";
                        // a digest abc gives resourcesDir + "abc.fdp".
                        String newPath = AppConfig.resourcesDir + md5 + ".fdp";
                        // The existence test is what makes a repeat import skip both the copy and
                        // the insert.
                        if (!FileUtils3.fileExists(newPath)) {
                            FileUtils3.copyFile(path, newPath);
                            PdfBean pdfBean = new PdfBean();
                            pdfBean.setGuid(md5);
                            // The title is the source file's own name, and the guid is the same
                            // digest used in the copy's name.
                            pdfBean.setTitle(file.getName());
                            pdfBean.setPublish_date(StringUtils.getCurrentTime());
                            PdfBeanDaoHelper.getInstance().addData(pdfBean);
                        }
                        break;
                    case "audio/mpeg"://mp3
                        // MP3s go to the audio directory with the ".3pm" suffix under the same
                        // digest naming and skip rule.
                        String newAudioPath = AppConfig.audioDir + md5 + ".3pm";
                        if (!FileUtils3.fileExists(newAudioPath)) {
                            FileUtils3.copyFile(path, newAudioPath);
                            AudioBean audioBean = new AudioBean();
                            audioBean.setGuid(md5);
                            audioBean.setTitle(file.getName());
                            audioBean.setPublish_date(StringUtils.getCurrentTime());
                            AudioBeanDaoHelper.getInstance().addData(audioBean);
                        }
                        break;
                }
            }
        }).start();
    }
}
