package com.lordanor.wkb.offline.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileStorageHelper {
    private static final String SEPARATOR = File.separator;

    /**
     * 从本地 raw 资源文件夹中拷贝文件
     *
     * @param context     上下文
     * @param resourceID  资源的ID
     * @param fileName    文件的名称
     * @param filePath    拷贝文件放置路径
     */
    public static void copyFilesFromRaw(Context context, int resourceID, String fileName, String filePath) {

        InputStream inputStream = context.getResources().openRawResource(resourceID);

        //判断文件夹是否存在
        File file = new File(filePath);
        // mkdirs also creates any missing parent folders.
        if (!file.exists()) {
            file.mkdirs();
        }
        readInputStream(filePath + SEPARATOR + fileName, inputStream);
    }

    /**
     * 读取 InputStream 写入文件
     *
     * @param filePath    拷贝文件放置路径
     * @param inputStream 源文件
     */
    public static void readInputStream(String filePath, InputStream inputStream) {
        File file = new File(filePath);

        try {
            // An existing target file is never overwritten, and the copy is skipped. In that case
            // the input stream is not closed here, so the caller still owns it.
            if (!file.exists()) {
                FileOutputStream fos = new FileOutputStream(file);
                int lenght = inputStream.available();

                // The buffer is sized from available(). The loop below keeps reading until -1, so
                // short reads still copy the whole stream.
                byte[] buffer = new byte[lenght];

                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }

                fos.flush();
                fos.close();
                inputStream.close();
            }
        } catch (IOException e) {
            // Failures are only printed. The caller gets no signal, and a partial file may be left
            // behind.
            e.printStackTrace();
        }
    }
}
