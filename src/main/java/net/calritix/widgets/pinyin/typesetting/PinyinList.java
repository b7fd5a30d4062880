/*
 * Lays out the chosen letter set as lines of six writing cells, each with four horizontal guide
 * lines, a centred letter and a touch area covering the cell.
 */
package net.calritix.widgets.pinyin.typesetting;

import android.graphics.PointF;

import net.calritix.widgets.pinyin.model.Granada;
import net.calritix.widgets.pinyin.model.Pinyin;

/**
 * 拼音书写条
 * <p/>
 */
public class PinyinList extends Pinyin {
    private static final int LETTERS_PER_LINE = 6;

    @Override
    public void measure(float width, float height) {
        super.measure(width, height);
        // 每个字母的宽度
        float singleCharWidth = contentWidth / LETTERS_PER_LINE;
        // Text size is a quarter of the cell width and line spacing is 0.6 of the font ascent:
        // content width 800 gives cells 133.3 wide with text size 33.3.
        float textSize = contentWidth / LETTERS_PER_LINE / 4;
        paint.setTextSize(textSize);
        float lineHeight = -paint.ascent() * 0.6f;
        float singleGranadaHeight = lineHeight * 3;
        for (int i = 0; i < contents.length; i++) {
            // row is the slot within a line and col the line index; i = 7 gives row 1, col 1, and
            // lines sit 1.5 cell heights apart, leaving half a cell of gap.
            final int row = i % LETTERS_PER_LINE;
            final int col = i / LETTERS_PER_LINE;
            Granada granada = new Granada();
            // 格子边界
            float left = marginLeft + singleCharWidth * row;
            float top = marginTop + singleGranadaHeight * col * 1.5f;
            float right = left + singleCharWidth;
            granada.lineWidth = LINE_WIDTH;
            granada.lineColor[0] = LINE_COLOR;
            granada.lineColor[1] = LINE_COLOR_LT;
            granada.lineColor[2] = LINE_COLOR_LT;
            granada.lineColor[3] = LINE_COLOR;
            // Four lines at top plus 0 to 3 line heights, outer ones dark and inner ones light,
            // span exactly one cell height.
            for (int no = 0; no < granada.lineColor.length; no++) {
                granada.points.add(new PointF(left, top + no * lineHeight));
                granada.points.add(new PointF(right, top + no * lineHeight));
            }
            float textWidth = paint.measureText(contents[i]);
            granada.textSize = textSize;
            granada.textColor = TEXT_COLOR;
            granada.text = contents[i];
            // Text coordinate
            granada.textX = left + (singleCharWidth - textWidth) / 2;
            // The baseline sits on the third guide line.
            granada.textY = top + lineHeight * 2;
            // 注意检查触摸坐标
            granada.rectF.left = left;
            granada.rectF.top = top;
            granada.rectF.right = right;
            granada.rectF.bottom = top + singleGranadaHeight;
            granadas.add(granada);
        }
    }
}
