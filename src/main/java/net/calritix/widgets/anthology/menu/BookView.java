/*
 * Paints a simple book cover in a chosen color: a colored spine down the left edge and a folded
 * bottom-right corner, a light gray face between them, and a lighter band along the top.
 * initialize must be called first. It creates the paints and paths and defers building the shapes
 * until the view can report its size. onDraw draws nothing until then.
 */
package net.calritix.widgets.anthology.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class BookView extends View {

    private Paint bookPaint, shadowPaint, highlightPaint;

    private Path bookPath, shadowPath, highlightPath;


    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shapes are built from the current size. For example, at 200 x 100 the corner triangle runs
     * (200,50), (200,100), (100,100), and the face fills the rest from x 10 and y 7.
     */
    private void drawBook() {
        int width = getWidth(), height = getHeight();
        // book
        bookPath.moveTo(0, 0);
        bookPath.lineTo(10, 7);
        bookPath.lineTo(10, height);
        bookPath.lineTo(0, height - 10);
        bookPath.close();
        bookPath.moveTo(width, height/2);
        bookPath.lineTo(width, height);
        bookPath.lineTo(width/2, height);
        bookPath.close();

        // shadow
        shadowPath.moveTo(10, 7);
        shadowPath.lineTo(width, 7);
        shadowPath.lineTo(width, height/2);
        shadowPath.lineTo(width/2, height);
        shadowPath.lineTo(10, height);
        shadowPath.close();

        // highlight
        highlightPath.moveTo(0, 0);
        highlightPath.lineTo(10, 7);
        highlightPath.lineTo(width, 7);
        highlightPath.lineTo(width-10, 0);
        highlightPath.close();
        // Requests a redraw now that the paths hold shapes.
        invalidate();
    }

    public void initialize(int color) {
        bookPath = new Path();
        bookPaint = new Paint();
        bookPaint.setStyle(Paint.Style.FILL);
        bookPaint.setColor(color);
        bookPaint.setStrokeCap(Paint.Cap.ROUND);
        bookPaint.setAntiAlias(true);
        bookPaint.setDither(true);

        shadowPath = new Path();
        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.rgb(244, 244, 244));
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);

        highlightPath = new Path();
        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(Color.rgb(250, 250, 250));
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setDither(true);

        // Deferred so that width and height are read after layout; a freshly created card may
        // still measure 0 when it is bound.
        post( new Runnable() {
            @Override
            public void run() {
                drawBook();
            }
        });
    }

    @Override
    public void onDraw( Canvas c ) {
        // shadowPaint is set only by initialize, so this skips drawing before it; the draw order
        // puts the face and top band over the book color.
        if ( shadowPaint != null ) {
            c.drawPath( bookPath, bookPaint);
            c.drawPath(shadowPath, shadowPaint);
            c.drawPath(highlightPath, highlightPaint);
        }
    }

}
