/*
 * Renders every page of a local PDF into small bitmaps and writes them as numbered files into a
 * per-document folder, replacing whatever the folder held before. create does the whole job
 * synchronously. It clears the folder, opens the document through Pdfium, then renders and saves
 * each page. It then gives the listener either success or the IOException message, and its finally
 * block closes the document and the descriptor.
 */
package com.lordanor.wkb.utils;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.listener.OnThumbCreatedListener;
import com.lordanor.wkb.util.BitmapUtils2;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

import wkb.core2.export.Wkb;

/**
 * 功能描述:
 * 缩略图获取_本地
 * 1. 删除旧的缩略图
 * 2. 逐页渲染pdf生成缩略图
 * 3. 通知外部调用者有需要则使用新的缩略图
 */
public class ThumbLocalUtils {

    private ParcelFileDescriptor mPfd = null;
    private PdfiumCore mPdfCore = null;
    private PdfDocument mPdfDoc = null;

    private OnThumbCreatedListener mOnThumbCreatedListener;

    public void create(String path, OnThumbCreatedListener listener) {
        mOnThumbCreatedListener = listener;
        String basePath = getBasePath(path) + File.separator;

        File baseFile = new File(basePath);
        delete(baseFile);
        File file = new File(path);
        // The fields are reset here so that finally closes only what this call opened.
        mPfd = null;
        mPdfCore = null;
        mPdfDoc = null;
        try {
            mPfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mPdfCore = new PdfiumCore(AppContext.context());
            mPdfDoc = mPdfCore.newDocument(mPfd);

            int pageCount = mPdfCore.getPageCount(mPdfDoc);
            mPdfCore.openPage(mPdfDoc, 0);
            int pageWidth = mPdfCore.getPageWidth(mPdfDoc, 0);
            int pageHeight = mPdfCore.getPageHeight(mPdfDoc, 0);
            // The size is taken from page 0 and used for every page: the width is a quarter of the
            // screen and the height keeps page 0's aspect ratio. Example: a 1920 screen gives a
            // width of 480, and a 595 x 842 page gives a ratio of about 0.807 and a height of 679.
            int screenWidth = Wkb.getScreenWidth();
            int bitmapWidth = screenWidth / 4;
            float ratio = (float) bitmapWidth / (float) pageWidth;
            int bitmapHeight = (int) ((float) pageHeight * ratio);

            for (int i = 0; i < pageCount; i++) {
                mPdfCore.openPage(mPdfDoc, i);
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                mPdfCore.renderPageBitmap(mPdfDoc, bitmap, i, 0, 0, bitmapWidth, bitmapHeight);
                // Files are named by zero-based page index, giving 0.gnp, 1.gnp and so on, the
                // same names ThumbUtils.get rebuilds from the file count.
                save(bitmap, basePath, i);
            }
            callback(true, "");
        } catch (IOException e) {
            callback(false, e.getMessage());
        }finally {
            if (null != mPdfCore && null != mPdfDoc) {
                mPdfCore.closeDocument(mPdfDoc);
            }
            if (null != mPfd) {
                try {
                    mPfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void save(Bitmap bitmap, String basePath, int pageNo) throws IOException {
        // The bitmap is recycled right after it is written, so nothing may use it afterwards.
        BitmapUtils2.saveBitmapToFile(AppContext.context(),basePath + pageNo + ".gnp", bitmap, 50);
        bitmap.recycle();
    }


    private void delete(File baseFile) {
        // Children are deleted before the folder itself, because File.delete does not remove a
        // non-empty directory. For a path that does not exist, the final delete just returns
        // false.
        if (baseFile.exists()) {
            if (baseFile.isDirectory()) {
                String[] children = baseFile.list();
                if(null!=children) {
                    for (int i = 0; i < children.length; i++) {
                        File childFile = new File(baseFile, children[i]);
                        delete(childFile);
                    }
                }
            }
        }
        baseFile.delete();
    }

    private String getBasePath(String path) {
        // The folder name is the file name between the last separator and ".fdp". For
        // ".../a/lesson.fdp" that gives resourcesDir + "lesson". The path must contain
        // ".fdp" after its last separator.
        return AppConfig.resourcesDir + path.substring(path.lastIndexOf(File.separator) + 1, path.lastIndexOf(".fdp"));
    }

    private void callback(boolean result, String error) {
        if (null != mOnThumbCreatedListener) mOnThumbCreatedListener.onCreated(result, error);
    }
}
