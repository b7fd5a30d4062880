/*
 * Wraps page navigation, insertion, playback and reset of the Wkb document, and keeps the
 * WThumbUtils thumbnail cache in step with it through one lazily created instance. Outside PDF
 * mode, each page change first stores the thumbnail of the page being left under its index, so the
 * cache holds the latest drawing; in PDF mode the cache is left alone.
 */
package com.lordanor.wkb.ui6.edit;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lordanor.wkb.thumbnail.utils.WThumbUtils;
import com.lordanor.wkb.importer.ImportManager;

import wkb.core2.export.Wkb;

public class ProjectManager {
    public static final ProjectManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * For an insert after a page, the index is shifted by one before both Wkb and the cache use
     * it, so insertPage(2) inserts at 3; the cache is shifted only when Wkb reports success.
     */
    private void insertPageAt(int position, boolean isAfter) {
        if (isAfter) {
            position += 1;
        }
        boolean isInsert = Wkb.insertPage(position, isAfter);
        if (!isInsert) {
            return;
        }
        if (!Wkb.isPdfModel()) {
            WThumbUtils.getInstance().insert(position);
        }
    }

    /**
     * 保存当前页缩略图，空白页则存null
     */
    private void saveThumbnail() {
        int pageIndex = Wkb.getPageIndex();
        // A negative index means there is no current page, so nothing is stored.
        if (pageIndex < 0) return;
        Bitmap thumb = null;
        if (Wkb.getCurActionSize() > 0) {
            thumb = Wkb.getThumb(320);
        }
        WThumbUtils.getInstance().put(pageIndex, thumb);
    }

    public void nextPage() {
        if (!Wkb.isPdfModel()) {
            saveThumbnail();
        }
        Wkb.nextPage();
    }

    /**
     * 插入新页面
     */
    public void insertPage(int pageIndex) {
        insertPageAt(pageIndex, true);
    }

    public void openPlayer(Activity act, int modeIndex) {
        if (Wkb.isPdfModel()) {
            String path = Wkb.getPdfPath();
            if (path == null) {
                return;
            }
            // Removes the file URI prefix so the thumbnail viewer receives a plain path.
            path = path.replace("file:////", "");
            ToolbarPopupManager.getInstance().openThumbnail(act, path, Wkb.getPageIndex(), 0, 0, modeIndex);
        } else {
            // Saves the current page first so the viewer opened next sees its latest content.
            saveThumbnail();
            ToolbarPopupManager.getInstance().openThumbnail(act, null, Wkb.getPageIndex(), 0, 0, modeIndex);
        }
    }

    public void prePage() {
        if (!Wkb.isPdfModel()) {
            saveThumbnail();
        }
        Wkb.prePage();
    }

    public void reset() {
        if (!Wkb.isPdfModel()) {
            WThumbUtils.getInstance().reset();
        }
        Wkb.reset();
        ImportManager.getInstance().clearTitle();
    }

    private static class Holder {
        private static final ProjectManager INSTANCE = new ProjectManager();
    }
}
