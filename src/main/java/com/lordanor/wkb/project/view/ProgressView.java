/*
 * Custom View whose one-argument constructor delegates to the two-argument one, which passes the
 * context and XML attributes straight to View.
 */
package com.lordanor.wkb.project.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress){

    }
}
