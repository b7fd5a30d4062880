/*
 * Draws the icon bitmap, when one is set, from srcRect of the bitmap into dstRect of the view
 * using paint; with a null icon nothing of its own is drawn.
 */
package net.calritix.vvview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaTag extends FrameLayout {

    private Paint paint;
    private Bitmap icon;
    private Rect srcRect, dstRect;

    public MediaTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (icon != null) {
            canvas.drawBitmap(icon, srcRect, dstRect, paint);
        }
    }

    public void setOnIconClickListener(IconClickListener listener) {

    }

    public interface IconClickListener {
    }
}
