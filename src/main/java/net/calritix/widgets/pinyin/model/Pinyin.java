/*
 * Base for a pinyin writing strip: measure sets page margins and content width from the page size,
 * clears the cell list and picks the letter set named by type, and subclasses then fill granadas
 * with cells. selectText and cancelSelection then toggle the selected flag that Painter reads when
 * drawing.
 */
package net.calritix.widgets.pinyin.model;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼音书写条
 * <p/>
 */
public abstract class Pinyin {
    ///////////////////////////////////////////////////////////////////////////
    // 拼音格子常量
    ///////////////////////////////////////////////////////////////////////////
    public static final int LINE_COLOR = Color.parseColor("#41BE56");
    public static final int LINE_COLOR_LT = Color.parseColor("#B1E5B9");
    public static final int TEXT_COLOR = Color.BLACK;
    /** 田字格中心线条宽度 */
    public static final float LINE_WIDTH = 2;
    /** 页边距 */
    public static final float MARGINS = 0.1f;
    /**
     * Empty strings take a grid cell that shows no text.
     */
    public static final String[] SHENGMU = {"b", "p", "m", "f", "d", "t", "n", "l",
            "g", "k", "h", "j", "q", "x", "zh", "ch", "sh", "r", "z", "c", "s", "y", "w", ""};
    public static final String[] YUNMU = {"a", "o", "e", "i", "u", "ü", "ai",
            "ei", "ui", "ao", "ou", "iu", "ie", "üe", "er", "an", "en", "in", "un", "ün", "ang", "eng", "ing", "ong"};
    public static final String[] ZHENGTIRENDU = {"zhi", "chi", "shi", "ri", "zi", "ci", "si",
            "yi", "wu", "yu", "ye", "yue", "yuan", "yin", "yun", "ying", "", ""};
    /**
     * Type codes; measure maps SM to SHENGMU, YM to YUNMU and ZTRDYJ to ZHENGTIRENDU.
     */
    public static final String SM = "0";
    public static final String YM = "1";
    public static final String ZTRDYJ = "2";

    /** 授课内容 */
    public String[] contents;
    public String type = SM;
    /** 页宽 */
    public float pageWidth;
    /** 内容宽度 */
    public float contentWidth;
    /** 上边距和左边距 */
    public float marginTop, marginLeft;
    /** 拼音格子列表 */
    public List<Granada> granadas;
    /** 用于测量的画笔 */
    public Paint paint;

    public Pinyin() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        granadas = new ArrayList<>();
    }

    public List<Granada> getGranadas() {
        return granadas;
    }

    /**
     * Left margin is a tenth of the width, and the top margin doubles it in portrait: width 1000,
     * height 1500 gives marginLeft 100, marginTop 200, contentWidth 800.
     */
    public void measure(float width, float height) {
        this.pageWidth = width;
        marginLeft = pageWidth * MARGINS;
        marginTop = marginLeft;
        if (width < height) {
            marginTop *= 2;
        }
        contentWidth = pageWidth - marginLeft * 2;
        granadas.clear();
        // A type matching none of the codes leaves contents as it was.
        switch (type) {
            case Pinyin.SM:
                contents = Pinyin.SHENGMU;
                break;
            case Pinyin.ZTRDYJ:
                contents = Pinyin.ZHENGTIRENDU;
                break;
            case Pinyin.YM:
                contents = Pinyin.YUNMU;
                break;
        }
    }

    /**
     * Marks the first cell whose area holds the point and returns its text, or null when no cell
     * is hit; other cells keep their flags.
     */
    public String selectText(float x, float y) {
        for (Granada granada : granadas) {
            if (granada.rectF.contains(x, y)) {
                granada.selected = true;
                return granada.text;
            }
        }
        return null;
    }

    /**
     * Clears only the first cell whose text equals the argument, so among duplicate empty cells
     * only the first is reset.
     */
    public void cancelSelection(String text) {
        for (Granada granada : granadas) {
            if (granada.text.equals(text)) {
                granada.selected = false;
                return;
            }
        }
    }

    public void setType(String type) {
        this.type = type;
    }
}
