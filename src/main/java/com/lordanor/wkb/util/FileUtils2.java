/*
 * Helpers for free space on external storage and for deleting a file or a directory tree. Free
 * space is computed through StorageStats only when the storage state is mounted. deletePath sends
 * a path to deleteFile or deleteDirectory. deleteDirectory calls itself for subdirectories and
 * deleteFile for plain files, so children are removed before their parent.
 */
package com.lordanor.wkb.util;

import android.os.Environment;

import java.io.File;

public class FileUtils2 {

    /**
     * 获取外部存储可用空间
     *
     * @return size byte
     */
    public static long getExternalFreeSpace() {
        // Stays 0 when storage is not mounted, so a result of 0 can mean either no space or no
        // mounted storage.
        long size = 0;
        String sdcardState = Environment.getExternalStorageState();
        boolean sdcardExist = Environment.MEDIA_MOUNTED
                .equals(sdcardState);
        if (sdcardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StorageStats stats = new StorageStats(sdcardDir.getPath());
            size = stats.getAvailableSize();
        }
        return size;
    }

    /**
     * 删除文件或目录
     */
    public static boolean deletePath(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            // A missing path returns false; it does not count as already deleted.
            return false;
        }
        if (file.isFile()) {
            return deleteFile(filePath);
        } else {
            return deleteDirectory(filePath);
        }
    }

    /**
     * 删除目录及目录下的文件
     *
     * @param filePath 要删除的目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            // For example, "/a/b" becomes "/a/b/".
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                //删除子文件
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                //删除子目录
                flag = deleteDirectory(files[i]
                        .getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePathAndName 要删除的文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePathAndName) {
        boolean flag = false;
        File file = new File(filePathAndName);
        // 判断目录或文件是否存在
        if (!file.exists() || !file.isFile()) { // 不存在返回 false
            return flag;
        } else { // 存在删除文件
            flag = file.delete();
            return flag;
        }
    }

}
