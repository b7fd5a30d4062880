/*
 * Empty custom View exposing only the constructor that layout inflation calls with XML attributes.
 */
package com.lordanor.wkb.mirage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CottonView extends View {
    public CottonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
