package net.calritix.widgets.pinyin.model;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼音格子
 * <p>
 */
public class Granada {
    /** 格子所占区域 */
    public RectF rectF = new RectF();
    /** 格子线条端点 */
    public List<PointF> points = new ArrayList<>();
    /** 笔画颜色 */
    public int[] lineColor = new int[4];
    /** 笔画宽度 */
    public float lineWidth;
    /** 文字内容 */
    public String text;
    /** 文字绘制位置，左下角坐标 */
    public float textX, textY;
    /** 文字大小 */
    public float textSize;
    /** 文字颜色 */
    public int textColor;
    /** 格子选中状态 */
    public boolean selected;
}
