/*
 * Lays out the chart after the base measure has set margins, content width and contents. The
 * symbol table becomes two title columns, a column of five category labels and rows of symbol
 * cells. The letter table becomes a seven-column grid of ruled writing blocks. All sizes derive
 * from contentWidth, and the shared paint is set to each text size before measuring, so textX
 * centres text horizontally. Cells are appended to granadas in contents order, and the painter and
 * hit testing use that order.
 */
package net.calritix.widgets.phonetic.typesetting;

import android.graphics.Color;
import android.graphics.PointF;

import net.calritix.widgets.phonetic.model.Granada;
import net.calritix.widgets.phonetic.model.Phonetic;

public class PhoneticList extends Phonetic {

    private static final int LETTERS_PER_LINE = 7; // 字母表中每行放置的数量

    @Override
    public void measure(float width, float height) {
        super.measure(width, height);

        // Any type other than PHONETIC gets the letter layout.
        if (PHONETIC.equals(type)) {
            measurePhonetic();
        } else {
            measureAlphabet();
        }
    }

    /**
     * 测量字母表的字母布局
     */
    private void measureAlphabet() {
        // Example: contentWidth 700 gives letterWidth 100 and text size 25; the lines are 0.6 of
        // the font ascent apart, and a block spans three such gaps.
        float letterWidth = contentWidth / LETTERS_PER_LINE;

        float textSize = (contentWidth / LETTERS_PER_LINE) / 4;
        paint.setTextSize(textSize);
        float lineHeight = -paint.ascent() * (0.6f); // 行间距
        float blockHeight = 3 * lineHeight;


        Granada granada;
        for (int i = 0;i < contents.length; i++) {
            int col = i % LETTERS_PER_LINE;
            int row = i / LETTERS_PER_LINE;

            granada = new Granada();
            granada.type = 5;

            float left = col * letterWidth + marginLeft;
            // Rows are 1.5 block heights apart, which leaves half a block of space below each
            // block.
            float top  = row * blockHeight * 1.5f + marginTop;
            float right = left + letterWidth;

            granada.lineWidth = LINE_WIDTH;
            granada.lineColor[0] = LINE_COLOR;
            // Four horizontal lines per cell: the outer two in LINE_COLOR and the inner two
            // lighter, matching the four colour slots the painter reads by pair index.
            granada.lineColor[1] = granada.lineColor[2] = LINE_COLOR_LT;
            granada.lineColor[3] = LINE_COLOR;
            for (int j = 0; j < 4; j++) {
                granada.points.add(new PointF(left, top + j * lineHeight));
                granada.points.add(new PointF(right, top + j * lineHeight));
            }

            float textWidth = paint.measureText(contents[i]);
            granada.textSize = textSize;
            granada.textColor = TEXT_COLOR;
            granada.text = contents[i];
            granada.textX = left + (letterWidth - textWidth) / 2;
            // The baseline sits on the third ruled line.
            granada.textY = top + 2 * lineHeight;

            granada.rectF.left = left;
            granada.rectF.top = top;
            granada.rectF.right = right;
            // The hit box runs from the first line to the fourth line only, not into the spacing
            // below.
            granada.rectF.bottom = top + blockHeight;

            granadas.add(granada);
        }
    }

    /**
     * 测量国际音标的布局
     */
    private void measurePhonetic() {
        float left;
        float top;
        float right = 0f;
        float bottom = 0f;

        // 元音区和辅音区中每个音标框的尺寸
        //---------------------------------
        float unitWidth = contentWidth / 20;
        // Cells are three quarters as high as wide; landscape fits 20 units across and portrait
        // 14, so portrait cells are larger.
        float unitHeight = 3 * (unitWidth) / 4;


        // 竖屏时使用更大的单元宽
        if (pageHeight > pageWidth) {
            unitWidth = contentWidth / 14;
            unitHeight = 3 * (unitWidth) / 4;
        }

        // 左侧居中
        left = this.marginLeft + (contentWidth - 13.375f * unitWidth) / 2;
        top = this.marginTop;


        // 隔单元宽
        float gap = unitWidth;
        float radius = unitHeight / 2;

        float txtSize = unitHeight / 2.4f;
        paint.setTextSize(txtSize);
        // Adding this to a vertical centre gives a baseline that puts the text's visual middle on
        // that centre.
        float baseLine = Math.abs(paint.ascent() + paint.descent()) / 2;

        int unitColor = Color.rgb(243, 195, 67);    // 元音的颜色
        int unitLtdColor = Color.rgb(94, 189, 129);    // 辅音的颜色
        int txtColor = Color.rgb(255, 255, 255);    // 白色

        Granada granada;

        // 竖行元音辅音区
        //--------------------------------------------------------------
        for (int i = 0;i < 2; i++) {
            granada = new Granada();
            granada.type = 1;
            // Titles and labels are not readable, so selectText never returns them.
            granada.readable = false;
            if (i == 1) {
                // The second column starts two unit heights below the end of the first, which is 3
                // unit heights tall.
                top = bottom + 2 * unitHeight;
            }
            right = left + unitHeight;
            bottom = top + 3 * unitHeight;
            granada.rectF.set(left, top, right, bottom);
            granada.radius = radius;
            granada.lineColor[0] = i == 0 ? unitColor : unitLtdColor;
            granada.text = contents[i];

            granada.textColor = txtColor;
            granada.textSize = txtSize;
            // Centring uses the width of "A", not the width of the title text.
            float txtWidth = paint.measureText("A");
            granada.textX = left +(granada.rectF.width()- txtWidth) / 2;
            granada.textY = top + granada.rectF.height() / 2 + baseLine;
            granadas.add(granada);
        }

        // 分类区：长元音、短元音、双元音、清辅音、浊辅音
        left = right + gap;
        top = this.marginTop;
        for (int i = 2;i < 7; i++) {
            granada = new Granada();
            granada.type = 2;
            granada.readable = false;

            // In unit heights below marginTop the labels start at 0, 1.5, 3, 5 and 8, which
            // matches the tops of the symbol rows that begin at indices 7, 12, 19, 27 and 38.
            if (i > 2) {
                top = bottom + unitHeight / 2;
            }
            if (i == 5) {
                top += unitHeight / 2;
            }
            if (i == 6) {
                top += 3 * unitHeight / 2;
            }
            right = left + 1.5f * unitWidth;
            bottom = top + unitHeight;
            granada.rectF.set(left, top, right, bottom);
            granada.radius = radius;
            granada.lineColor[0] = i < 5 ? unitColor : unitLtdColor;

            granada.text = contents[i];
            granada.textColor = txtColor;
            granada.textSize = txtSize;
            float txtWidth = paint.measureText(contents[i]);
            granada.textX = left +(granada.rectF.width() - txtWidth) / 2;
            granada.textY = top + granada.rectF.height() / 2 + baseLine;
            granadas.add(granada);
        }

        // 单个音标区
        //--------------------------------------------------------------
        float cellGap = unitWidth / 4;
        // Every symbol row after the first restarts here, a quarter unit to the right of the
        // labels.
        float rowLeft = right + cellGap;
        txtSize = unitHeight / 1.8f;
        paint.setTextSize(txtSize);
        baseLine = Math.abs(paint.ascent() + paint.descent()) / 2;
        top = this.marginTop;

        for (int i = 7;i < contents.length; i++) {
            granada = new Granada();
            granada.type = 3;
            left = right + cellGap;
            // 每组音标另起一行
            if (i == 12 || i == 19 || i == 35 || i == 38 || i == 46 || i == 49 || i == 27) {
                top = bottom + unitHeight / 2;
                left = rowLeft;
            }
            if (i == 27) { // 元音与辅音之间多留一单元高
                top = bottom + unitHeight;
            }

            right = left + unitWidth;
            bottom = top + unitHeight;
            granada.rectF.set(left, top, right, bottom);
            // Symbol boxes use a quarter-height corner radius, tighter than the half-height radius
            // of titles and labels.
            granada.radius = unitHeight / 4;

            // Indices below 27 are vowels.
            granada.lineColor[0] = i < 27 ?  unitColor : unitLtdColor; // 元音、辅音的框线颜色不同
            granada.lineWidth = LINE_WIDTH;
            granada.text = contents[i];

            granada.textSize = txtSize;
            granada.textColor = Color.rgb(77, 77, 77);

            granada.textX = left + (unitWidth - paint.measureText(contents[i])) / 2;
            granada.textY = top + unitHeight / 2 + baseLine;
            granadas.add(granada);
        }
    }
}
