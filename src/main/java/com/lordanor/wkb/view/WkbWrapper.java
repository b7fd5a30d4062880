/*
 * A FrameLayout that paints an opaque grey background, whether it is built from code or from XML.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WkbWrapper extends FrameLayout
{
    public WkbWrapper(Context context)
    {
        this(context, null);
    }

    public WkbWrapper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(0xff999999);
    }
}
