/*
 * Holds one laid-out chart cell: its box, line endpoints, text position and colours, plus whether
 * a tap may select it and whether it currently is. The constructor allocates the rectangle, an
 * empty point list and four line colours, so layout code can fill them in place.
 */
package net.calritix.widgets.phonetic.model;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class Granada {
    public int type;            // 1 竖行区，2 分类区，3 单个音标，5 字母


    // -------------------------------------------------------
    // 框的属性信息
    // -------------------------------------------------------
    public RectF rectF;
    public float radius;    // 圆角大小
    public int bgColor;     // 背景颜色
    public float lineWidth; // 边框或线条宽度
    public int[] lineColor; // 边框或线条颜色，字母表读取 4 个值


    // -------------------------------------------------------
    // 与线条绘制有关的信息
    // -------------------------------------------------------
    public List<PointF> points;


    // -------------------------------------------------------
    // 文字属性信息
    // -------------------------------------------------------
    public float textX;
    public float textY;
    public float textSize;
    public int textColor;
    public String text;



    public boolean readable = true;

    public boolean selected;


    public Granada() {
        rectF = new RectF();
        points = new ArrayList<>();
        lineColor = new int[4];
    }

}
