/*
 * Mutable settings for one widget; Widget.setLayout and translate read and rewrite its left, top,
 * right and bottom box.
 */
package net.calritix.widgets;

import android.graphics.RectF;

public class WidgetParams {
    public String type;
    public String tagid;
    public int pageIndex = -11;
    public String articleId;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public String articleState="0";
    public boolean fullscreen=false;
    public RectF virtualRectF;
    public boolean fromWebview;
}
