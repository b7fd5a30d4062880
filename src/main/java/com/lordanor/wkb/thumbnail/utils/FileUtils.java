/*
 * Static file helpers for thumbnail generation: recursive deletion of a file or directory tree,
 * and writing a bitmap to disk and then releasing it.
 */
package com.lordanor.wkb.thumbnail.utils;

import android.graphics.Bitmap;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.BitmapUtils2;

import java.io.File;
import java.io.IOException;

public class FileUtils {

  public static void delete(File f) {
    if (f.exists() && f.isDirectory()) {
      String[] children = f.list();
      if (null != children) {
        for (int i = 0; i < children.length; i++) {
          File child = new File(f, children[i]);
          delete(child);
        }
      }
    }
    // A directory is deleted only after its children, because a non-empty directory cannot be
    // removed.
    f.delete();
  }

  public static boolean hasThumbs(String path) {
    return false;
  }

  /**
   * The bitmap is recycled after saving, so callers must not use it afterwards.
   */
  public static void save(Bitmap bmp, String path, int index) throws IOException {
    BitmapUtils2.saveBitmapToFile(BaseApplication.context(), path, bmp, 50);
    bmp.recycle();
  }
}
