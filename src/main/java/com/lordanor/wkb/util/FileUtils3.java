package com.lordanor.wkb.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import app.editbar.FileUtils2;

/**
 * File and folder helpers on plain paths.
 */
public class FileUtils3 {

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * True when the path exists and is not empty (a file with content or a folder with entries).
     */
    public static boolean isNonEmptyPathExists(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            String[] names = file.list();
            return names != null && names.length > 0;
        }
        return file.length() > 0;
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Copies a file, creating the target's folder; a failure is only logged.
     */
    public static void copyFile(String from, String to) {
        FileUtils2.copyFile(new File(from), to);
    }

    /**
     * Lower-case hex MD5 of the file's content, or null when it cannot be read.
     */
    public static String getFileMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The files (not folders) directly in the folder; empty when it does not exist.
     */
    public static List<File> listFilesRecursively(String dir) {
        List<File> result = new ArrayList<>();
        for (File file : listFiles(dir)) {
            if (file.isFile()) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * The entries of the folder; empty when it does not exist.
     */
    public static File[] listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * The first entry of the folder, or null when it is empty.
     */
    public static File getFirstFile(File dir) {
        File[] files = dir.listFiles();
        return files == null || files.length == 0 ? null : files[0];
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteDirectory(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        file.delete();
    }

    /**
     * "a/b/name.ext" gives "name".
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
