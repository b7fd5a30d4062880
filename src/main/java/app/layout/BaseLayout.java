/*
 * Exports chosen board pages as a PDF, one page per main-thread message. start turns the requested
 * 1-based page numbers into list indexes and posts a single runnable that owns the PdfDocument and
 * a count of pages done. Each run renders one page with renderPage, appends it, reports progress
 * and posts itself again until the list is used up, then writes the file. renderPage asks the
 * subclass for bounds, draws the document background and the applied elements, moves the elements
 * back, then adds margins and compression. setCallback must be called before start for any result
 * to be seen.
 */
package app.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.BoardController;
import app.core.PageManager;
import app.draw.shape.ShapeItem;
import app.editbar.BitmapUtils;
import app.ViewHost;

/**
 * Lays the board pages out onto PDF pages. A subclass picks each page's area (computeBounds) and
 * moves the elements into page space (transformElements); this class renders the result, writes
 * config.outputDir/config.fileName.pdf and a cover from the first page at config.coverPath.
 * The pages are worked one main-thread message each, so the UI keeps updating between pages;
 * every element is moved back afterwards, so the board is left as it was.
 */
public abstract class BaseLayout {

    /**
     * onProgress, onComplete and errors met while rendering or writing come on the main thread;
     * the error for an empty page list is given on the thread that called start, before anything
     * is posted.
     */
    public interface LayoutCallback {
        void onCancel();

        void onComplete();

        void onError(String reason);

        void onProgress(int currentPage, int pageCount);
    }

    protected LayoutConfig config;
    private LayoutCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseLayout(LayoutConfig config) {
        this.config = config;
    }

    /**
     * The area of the page to print, in view coordinates; null when there is nothing on it.
     * hasMatrix tells that a document page of width x height lies under the elements.
     */
    protected abstract RectF computeBounds(PageManager pageManager, boolean hasMatrix, int width, int height);

    /**
     * Called twice per page by renderPage: first with the page height, the bounds and pageWidth /
     * bounds width, to move the elements into page space; then, in a finally, with an offset rect
     * and the inverse scale, to move them back.
     */
    protected abstract void transformElements(int actualCanvasHeight, List<ShapeItem> elements, RectF rectF, float density);

    public void setCallback(LayoutCallback callback) {
        this.callback = callback;
    }

    public void start() {
        final List<PageManager> pages = BoardController.getInstance().getPages();
        final List<Integer> indexes = new ArrayList<>();
        // Page numbers are 1-based; ones outside 1..page count are dropped, order is kept, and a
        // repeated number exports that page twice. For {2, 9} on a three-page board only index 1
        // is kept.
        if (config.pageIndexes != null && config.pageIndexes.length > 0) {
            for (int number : config.pageIndexes) {
                if (number >= 1 && number <= pages.size()) {
                    indexes.add(number - 1);
                }
            }
        } else {
            for (int i = 0; i < pages.size(); i++) {
                indexes.add(i);
            }
        }
        if (indexes.isEmpty()) {
            if (callback != null) callback.onError("no page to export");
            return;
        }
        final PdfDocument document = new PdfDocument();
        handler.post(new Runnable() {
            // Lives in the runnable, so it survives the reposts: it is both the position in
            // indexes and, plus one, the PDF page number.
            private int done;

            @Override
            public void run() {
                try {
                    Bitmap bitmap = renderPage(pages.get(indexes.get(done)));
                    PdfDocument.Page page = document.startPage(
                            new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), done + 1).create());
                    page.getCanvas().drawBitmap(bitmap, 0, 0, null);
                    document.finishPage(page);
                    // The cover comes from the first exported page, scaled to 400 px wide and
                    // saved with quality 50, before the bitmap is recycled.
                    if (done == 0) {
                        BitmapUtils.saveBitmap(ViewHost.INSTANCE.getContext(), config.coverPath,
                                BitmapUtils.scale(bitmap, 400f / bitmap.getWidth()), 50);
                    }
                    bitmap.recycle();
                    done++;
                    if (callback != null) callback.onProgress(done, indexes.size());
                    if (done < indexes.size()) {
                        // Reposting instead of looping lets other main-thread messages run between
                        // pages.
                        handler.post(this);
                        return;
                    }
                    // Reached only after the last page; mkdirs makes any missing folders, and the
                    // document is closed whether or not writing succeeds.
                    File dir = new File(config.outputDir);
                    dir.mkdirs();
                    FileOutputStream out = new FileOutputStream(new File(dir, config.fileName + ".pdf"));
                    try {
                        document.writeTo(out);
                    } finally {
                        out.close();
                        document.close();
                    }
                    if (callback != null) callback.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    document.close();
                    if (callback != null) callback.onError(e.getMessage());
                }
            }
        });
    }

    private Bitmap renderPage(PageManager pageManager) {
        BoardController board = BoardController.getInstance();
        boolean hasMatrix = board.isPdfMode();
        Bitmap background = hasMatrix ? board.renderPage(pageManager.getVersion(), config.bitmapConfig) : null;
        int canvasWidth = board.getCanvasWidth();
        int canvasHeight = board.getCanvasHeight();
        int width = background != null ? background.getWidth() : canvasWidth;
        int height = background != null ? background.getHeight() : canvasHeight;

        float transX = pageManager.getTransX();
        float transY = pageManager.getTransY();
        RectF rect = computeBounds(pageManager, background != null, width, height);
        pageManager.setZoom(transX);
        pageManager.setPivot(transY);
        // With no usable bounds the whole board canvas is printed.
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            rect = new RectF(0, 0, canvasWidth, canvasHeight);
        }

        // Worked example: pageWidth 1240 and bounds 620 x 900 give density 2 and actualHeight
        // 1800; with fixedHeight 2000 the page is 2000 tall and centerY 100 centres the content,
        // without it the page is 1800 tall.
        float density = config.pageWidth / rect.width();
        int actualHeight = Math.round(rect.height() * density);
        int pageHeight = config.fixedHeight > 0 ? config.fixedHeight : actualHeight;
        float centerY = config.fixedHeight > 0 ? (config.fixedHeight - actualHeight) / 2 : 0;

        // elements still applied (not undone) and shown
        List<ShapeItem> elements = new ArrayList<>();
        List<ShapeItem> all = pageManager.getElements();
        for (int i = 0; i <= pageManager.getCurrentIndex() && i < all.size(); i++) {
            if (all.get(i).getState().isVisible()) {
                elements.add(all.get(i));
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(config.pageWidth, pageHeight, config.bitmapConfig);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        Matrix toPage = new Matrix();
        // Shift first, then scale, then centre: the bounds' top-left lands at (0, centerY), so a
        // view point at rect.left + 10 ends at x = 10 * density.
        toPage.postTranslate(-rect.left, -rect.top);
        toPage.postScale(density, density);
        toPage.postTranslate(0, centerY);
        if (background != null) {
            Matrix m = new Matrix();
            // Scales the rendered document page to the board canvas width before the page's own
            // matrix; a 2160-wide render on a 1080-wide canvas is halved.
            m.postScale((float) canvasWidth / width, (float) canvasWidth / width);
            m.postConcat(pageManager.getMatrix());
            m.postConcat(toPage);
            canvas.drawBitmap(background, m, paint);
            // The background is made fresh for each page by board.renderPage, so it is recycled
            // once drawn.
            background.recycle();
        }

        transformElements(actualHeight, elements, rect, density);
        try {
            for (ShapeItem item : elements) {
                // Type 300001 items are drawn as their bitmap stretched to getStrokeWidthValue by
                // getPenWidth under the state matrix; all other items draw themselves with draw3.
                if (item.getType() == 300001) {
                    canvas.save();
                    canvas.concat(item.getState().getMatrix());
                    canvas.drawBitmap(item.getBitmap(), null,
                            new RectF(0, 0, item.getState().getStrokeWidthValue(), item.getState().getPenWidth()), paint);
                    canvas.restore();
                } else {
                    item.draw3(canvas);
                }
            }
        } finally {
            // The same move with the inverse offset and scale puts every element back where the
            // board shows it.
            int backHeight = config.fixedHeight > 0 ? config.fixedHeight + 2 * Math.round(centerY / density) : actualHeight;
            // Being in the finally, the move back runs even when drawing throws, so a failed
            // export does not leave elements shifted on the board.
            transformElements(backHeight, elements, new RectF(-rect.left * density, -rect.top * density, 0, 0), 1 / density);
        }
        LayoutConfig.Margins margins = config.margins;
        // Margins grow the page instead of shrinking the content: a 1240 x 1800 page with margins
        // of 20 on each side becomes 1280 x 1840, white around the drawing.
        if (margins != null && (margins.left > 0 || margins.top > 0 || margins.right > 0 || margins.bottom > 0)) {
            Bitmap framed = Bitmap.createBitmap(Math.round(bitmap.getWidth() + margins.left + margins.right),
                    Math.round(bitmap.getHeight() + margins.top + margins.bottom), config.bitmapConfig);
            Canvas frame = new Canvas(framed);
            frame.drawColor(Color.WHITE);
            frame.drawBitmap(bitmap, margins.left, margins.top, null);
            bitmap.recycle();
            bitmap = framed;
        }
        if (config.quality < 100) {
            Bitmap compressed = PdfUtils.compressBitmap(bitmap, config.quality);
            bitmap.recycle();
            bitmap = compressed;
        }
        return bitmap;
    }
}
