/*
 * Blank custom view: both the public draw() and onDraw() have empty bodies, so it draws nothing
 * beyond what View itself does.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class FractalView extends View {
    public FractalView(Context context) {
        this(context, null);
    }

    public FractalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void draw() {

    }

    @Override
    public void onDraw(Canvas canvas) {
    }
}
