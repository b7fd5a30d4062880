/*
 * File helpers over java.io: existence checks, folder creation, UTF-8 text read and write, byte
 * copies of files and folder trees through an 8 KB buffer, and resolving a uri to a file path
 * through the MediaStore DATA column. The copy and write helpers create the target's parent
 * folders first. The recursive copy(File, File) walks folders and hands each file to copyFile,
 * which prints I/O errors instead of throwing. copyFile(String, String) then checks the result by
 * comparing file lengths.
 */
package app.editbar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static void makeDir(String path) {
        new File(path).mkdirs();
    }

    /**
     * The file's text as UTF-8; null when it cannot be read.
     */
    public static String readText(Context context, String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                copy(in, out);
                // The whole file is buffered before decoding, so a multi-byte character split
                // across reads still decodes correctly.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeText(String text, File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static void copyFile(File source, String targetPath) {
        try {
            File target = new File(targetPath);
            if (target.getParentFile() != null) {
                // Creates the target's folders so the FileOutputStream below can open it.
                target.getParentFile().mkdirs();
            }
            InputStream in = new FileInputStream(source);
            try {
                // Output is opened inside the input's try, so each stream is closed even when the
                // other fails.
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * False when the copy fails.
     */
    public static boolean copyFile(String sourcePath, String targetPath) {
        if (sourcePath == null || !new File(sourcePath).isFile()) {
            return false;
        }
        copyFile(new File(sourcePath), targetPath);
        // Success is judged by equal lengths, since the File overload swallows I/O errors. A
        // missing target has length 0, which matches only an empty source.
        return new File(targetPath).length() == new File(sourcePath).length();
    }

    /**
     * The file path behind a file:// uri or a media content:// uri; null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // For other schemes, asks the content resolver for the DATA column.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null; the cursor is closed either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Copies a file, or a folder with everything below it, to target.
     */
    public static void copy(File source, File target) {
        if (source.isDirectory()) {
            target.mkdirs();
            // listFiles gives null when the folder cannot be listed, and then nothing below it is
            // copied.
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(target, child.getName()));
                }
            }
        } else {
            copyFile(source, target.getPath());
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream; each chunk of n bytes is written as it is read.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
