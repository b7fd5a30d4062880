/*
 * TextView that shifts its drawing by the gap between the font's top and ascent, moving the glyphs
 * up toward the view's top edge.
 */
package com.lordanor.wkb.offline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Global customized textview
 * Reset baseline text position
 */
public class CustomTextView extends AppCompatTextView {

    private Paint.FontMetricsInt fontMetricsInt;
    private boolean adjustTopForAscent = true;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adjustTopForAscent) {
            // Metrics are fetched once on the first draw and cached, so later changes to text size
            // or typeface leave dy at its first value.
            if (fontMetricsInt == null) {
                fontMetricsInt = new Paint.FontMetricsInt();
                getPaint().getFontMetricsInt(fontMetricsInt);
            }
            // Top lies at or above ascent, so dy is zero or negative; e.g. top -30 and ascent -26
            // give dy -4, drawing the text 4 pixels higher.
            int dy = fontMetricsInt.top - fontMetricsInt.ascent;
            canvas.translate(0, dy);
        }
        super.onDraw(canvas);
    }
}
