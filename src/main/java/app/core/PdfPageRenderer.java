/*
 * Renders PDF pages with pdfium into bitmaps that are shown in its own ImageView, caching them in
 * an LRU cache sized to a quarter of the maximum heap. open loads the document and writes the page
 * count and first-page size into the shared ViewState. showPage then renders the requested page on
 * the caller's thread and queues its two neighbours on a single background thread. close releases
 * the document and empties the cache. Rendering, open and close all lock the same instance, so
 * background pre-rendering never overlaps opening or closing.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.ParcelFileDescriptor;
import android.support.v4.util.LruCache;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ViewHost;
import app.payment.MatrixAnimation;

public class PdfPageRenderer {

    private File file = null;

    private ParcelFileDescriptor fileDescriptor = null;
    private PdfiumCore pdfiumCore = null;
    private PdfDocument pdfDocument = null;
    private ExecutorService executor = null;
    private LruCache<String, Bitmap> bitmapCache;
    private ImageView imageView;
    /**
     * Shared with the caller. open writes the page count and size, and rendering reads offsetX and
     * offsetY as the bitmap width and height.
     */
    private PptController2.ViewState pageInfo;

    private MatrixAnimation animation;


    public  PdfPageRenderer(Context context,PptController2.ViewState pageInfo){
        this.imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        this.pageInfo = pageInfo;

        executor = Executors.newSingleThreadExecutor();

        long maxMemory = Runtime.getRuntime().maxMemory();
        // Measured in bytes, because sizeOf returns byte counts. For example, a 256 MiB heap gives
        // a 64 MiB cache.
        final int cacheSize = (int) (maxMemory / 4);
        // Removed bitmaps are not recycled, since the view or a caller of getBitmap may still draw
        // them; they are freed once no longer referenced.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };

        animation = new MatrixAnimation();


    }


    private Bitmap getPageBitmap(int pageIndex){
       return renderBitmap(pageIndex, Bitmap.Config.ARGB_8888);
    }


    private synchronized Bitmap renderBitmap(int pageIndex, Bitmap.Config config) {
        // open() must have run, since file is null before it and after close(). Keys join name,
        // page index, config ordinal and bitmap size.
        String cacheKey = file.getName() +  pageIndex + config.ordinal() + "_" + pageInfo.offsetX + "x" + pageInfo.offsetY;
        // A cached bitmap is reused unless it has been recycled, in which case the page is
        // rendered again.
        Bitmap cached = bitmapCache.get(cacheKey);
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }

        // Checked after the cache lookup, so pre-rendering page -1 or the page after the last one
        // simply returns null.
        if (pageIndex < 0 || pageIndex >= pageInfo.pageCount) {
            return null;
        }

        pdfiumCore.openPage(pdfDocument, pageIndex);
        Bitmap bitmap = Bitmap.createBitmap(pageInfo.offsetX, pageInfo.offsetY, config);
        pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageIndex, 0, 0,pageInfo.offsetX, pageInfo.offsetY);

        bitmapCache.put(cacheKey, bitmap);
        return bitmap;
    }


    /**
     * Lets callers pick the bitmap config. Each config gets its own cache entry.
     */
    public Bitmap getBitmap(int pageIndex,Bitmap.Config config) {
        return renderBitmap(pageIndex, config);
    }

    public File getFile() {
        return file;
    }

    /**
     * The requested page is rendered on the calling thread before the view is updated. Only the
     * neighbouring pages go to the background thread.
     */
    public void showPage(final int pageIndex) {
        Bitmap bitmap = getPageBitmap(pageIndex);
        imageView.setImageBitmap(bitmap);

        // pre-render the neighbouring pages in the background
        executor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (PdfPageRenderer.this) {
                    // The task may run after close, which sets file to null. The check stops
                    // rendering from a closed document.
                    if (file == null) {
                        return;
                    }
                    getPageBitmap(pageIndex + 1);
                    getPageBitmap(pageIndex - 1);
                }
            }
        });
    }

    /**
     * The ImageView must already be inside a FrameLayout. Its layout params are cast to
     * FrameLayout.LayoutParams and changed in place.
     */
    public void setImageLayout(int width,int height,int top,int left){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * reset replaces the animation's matrix, otherwise the matrix is appended to it. The animation
     * is then set on the view again.
     */
    public void applyMatrix(Matrix matrix,boolean reset){
        if (reset){
            animation.setMatrix(matrix);
        }else{
            animation.appendMatrix(matrix);
        }
        imageView.setAnimation(animation);
    }



    public synchronized void open(File file) throws FileNotFoundException {
        this.file = file;
        fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        pdfiumCore = new PdfiumCore(ViewHost.INSTANCE.getContext());
        try {
            pdfDocument = pdfiumCore.newDocument(fileDescriptor);
        } catch (IOException e) {
            // a file pdfium cannot read counts as a problem with the file, as open declares
            throw new FileNotFoundException(e.getMessage());
        }
        // Size and aspect ratio come from page 0 only. A 612 by 792 point page gives about 0.773.
        pageInfo.pageCount = pdfiumCore.getPageCount(pdfDocument);
        pdfiumCore.openPage(pdfDocument,0);
        pageInfo.sourceWidth = pdfiumCore.getPageWidthPoint(pdfDocument,0);
        pageInfo.sourceHeight = pdfiumCore.getPageHeightPoint(pdfDocument,0);
        pageInfo.aspectRatio = (float) pageInfo.sourceWidth / (float) pageInfo.sourceHeight;

        // Clears the view animation's matrix so a new document starts without the earlier
        // transform.
        animation.resetMatrix();
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Closes the pdfium document and the file descriptor if they are open. file becomes null, so
     * queued pre-rendering stops, and the cache is emptied.
     */
    public synchronized void close() {
        if (pdfiumCore != null && pdfDocument != null) {
            pdfiumCore.closeDocument(pdfDocument);
            pdfiumCore = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
                fileDescriptor = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        file = null;
        bitmapCache.evictAll();
    }
}
