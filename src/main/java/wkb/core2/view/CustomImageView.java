/*
 * Plain view that draws one bitmap through a transformation matrix.
 */
package wkb.core2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

public class CustomImageView extends View {

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    private Bitmap bitmap;

    @Override
    public void onDraw(Canvas canvas) {
        if(bitmap!=null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    private Matrix matrix = new Matrix();//图片变换的matrix

    /**
     * Neither setter calls invalidate(), so callers must request a redraw; both keep the passed
     * objects, so later changes to them show on the next draw.
     */
    public void setImageBitmap(Bitmap bitmap1) {
        bitmap = bitmap1;
    }

    public void setImageMatrix(Matrix matrix1) {
        matrix = matrix1;
    }
}
