/*
 * Renders every page of a document into image files using Pdfium. createThumb first clears the
 * output directory and opens the document read-only. It then sizes all thumbnails from the first
 * page at a quarter of the screen width, and renders and saves the pages in order. The descriptor
 * and document live in fields for one call and are closed in finally, so an instance should run
 * one conversion at a time.
 */
package com.lordanor.wkb.thumbnail.utils;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.lordanor.wkb.base.BaseApplication;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import wkb.core2.export.Wkb;

public class PdfUtils {
    private ParcelFileDescriptor mPfd = null;
    private PdfiumCore mPdfCore = null;
    private PdfDocument mPdfDoc = null;

    /**
     * The document is closed before its descriptor. Errors are only printed, so cleanup never
     * throws out of the finally block.
     */
    private void destory() {
        try {
            if (mPdfDoc != null) mPdfCore.closeDocument(mPdfDoc);
            if (mPfd != null) mPfd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPdfDoc = null;
        mPfd = null;
    }

    private void prepare(String pdfPath, String thumbPath) throws IOException {
        // Any previous thumbnails in the target directory are removed before rendering.
        FileUtils.delete(new File(thumbPath));
        mPfd = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
        mPdfCore = new PdfiumCore(BaseApplication.context());
        mPdfDoc = mPdfCore.newDocument(mPfd);
    }

    public void createThumb(String pdfPath, String savePath, String prefix, String surfix, int offset) throws IOException {
        try {
            prepare(pdfPath, savePath);
            int total = mPdfCore.getPageCount(mPdfDoc);

            mPdfCore.openPage(mPdfDoc, 0);
            int width = mPdfCore.getPageWidthPoint(mPdfDoc, 0);
            int height = mPdfCore.getPageHeightPoint(mPdfDoc, 0);

            int thumbWidth = Wkb.getScreenWidth() / 4;
            // Every page uses the first page's aspect ratio. For example, a 1080 px screen gives
            // width 270, and a 960x540 point page gives 540 * 270 / 960 = 151.
            int thumbHeight = (int) ((float) height * ((float) thumbWidth / (float) width));
            for (int index = 0; index < total; index++) {
                mPdfCore.openPage(mPdfDoc, index);
                Bitmap bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                mPdfCore.renderPageBitmap(mPdfDoc, bitmap, index, 0, 0,
                        thumbWidth, thumbHeight);
                // For example, savePath "/a/", prefix "Slide", index 0, offset 1 and suffix "png"
                // give "/a/Slide1.png".
                String filename = String.format("%s%s%d.%s", savePath, prefix, index + offset, surfix);
                FileUtils.save(bitmap, filename, index);
            }
        } finally {
            destory();
        }
    }
}
