/*
 * Synchronously renders thumbnails for a local .fdp or .pdf file into a folder named after the
 * file, then reports the result to the listener.
 */
package com.lordanor.wkb.thumbnail.utils;

import android.os.ParcelFileDescriptor;

import com.lordanor.wkb.thumbnail.listener.OnThumbCreatedListener;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

public class ThumbLocalUtils {
    private ParcelFileDescriptor mPfd = null;
    private PdfiumCore mPdfCore = null;
    private PdfDocument mPdfDoc = null;
    private OnThumbCreatedListener mOnThumbCreatedListener;

    private void callback(boolean isSuccess, String error) {
        if (mOnThumbCreatedListener != null) mOnThumbCreatedListener.onCreated(isSuccess, error);
    }

    /**
     * For example, "/d/a.pdf" gives "/d/a". A path with neither extension keeps endIndex 0 and
     * yields an empty string.
     */
    private String getBasePath(String path) {
        int endIndex = 0;
        if (path.contains(".fdp")) {
            endIndex = path.lastIndexOf(".fdp");
        } else if (path.contains(".pdf")) {
            endIndex = path.lastIndexOf(".pdf");
        }
        return path.substring(0, endIndex);
    }

    public void create(String path, OnThumbCreatedListener onThumbCreatedListener) {
        mOnThumbCreatedListener = onThumbCreatedListener;
        String basePath = getBasePath(path) + File.separator;
        PdfUtils pdfUtils = new PdfUtils();
        try {
            // An empty prefix, suffix "gnp" and offset 0 produce 0.gnp, 1.gnp and so on, matching
            // ThumbUtils.getThumbPath for document paths.
            pdfUtils.createThumb(path, basePath, "", "gnp", 0);
            callback(true, "");
        } catch (IOException e) {
            callback(false, e.getMessage());
        }
    }
}
