/*
 * Static helpers for PDF export: A4 size in points, JPEG recompression of bitmaps, and laying out
 * and drawing a View into a bitmap.
 */
package app.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.print.PrintAttributes;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class PdfUtils {

    /**
     * 获取标准A4纸宽度
     */
    public static float getPaperWidth() {
        // 72磅相当于1个英寸
        return PrintAttributes.MediaSize.ISO_A4.getWidthMils() / 1000 * 72;
    }

    /**
     * 获取标准A4纸高度
     */
    public static float getPaperHeight() {
        // getHeightMils returns an int, so /1000 drops the fraction before ×72: 11.69 inches
        // becomes 11, giving 792 points; the width is truncated the same way, to 8 × 72 = 576.
        return PrintAttributes.MediaSize.ISO_A4.getHeightMils() / 1000 * 72;
    }

    /**
     * 压缩bitmap
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int quality) {
        // Round-trips through JPEG in memory to apply the quality loss; the result is a new
        // bitmap, and any alpha is lost.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] imgBuffer = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(imgBuffer);
        return BitmapFactory.decodeStream(bais, null, null);
    }

    public static void layoutView(View view, int width, int height) {
        //layout方式
        view.layout(0, 0, width, height);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public static Bitmap renderViewToBitmap(View rootView, int w, int h) {
        Bitmap mbitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mbitmap);
        rootView.layout(0, 0, w, h);
        rootView.draw(canvas);
        return mbitmap;
    }
}
