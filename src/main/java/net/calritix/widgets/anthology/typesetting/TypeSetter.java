/*
 * Turns an Article into a list of positioned characters for a page of a given width. measure
 * clears the shared list and derives a margin and content width. It then lays out the title,
 * byline, optional preface, body and optional notes in that order, each starting at the y the
 * previous one returned. Each section splits the content width into a fixed number of square cells
 * per line, sizes text to 75% of a cell, and adds one Granada per non-blank character. The body is
 * original beside translation when showTranslation is set, and otherwise a centered poem or
 * indented prose.
 */
package net.calritix.widgets.anthology.typesetting;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.calritix.widgets.anthology.model.Article;
import net.calritix.widgets.anthology.model.Granada;

/**
 * 课文排版
 */
public class TypeSetter {

    private float pageWidth; // 页面宽
    /**
     * Ten percent of the page width. It is the left inset of every cell, and fractions of it are
     * the vertical gaps between sections.
     */
    private float marginLeft; // 左右边距
    /**
     * Page width minus both margins; each section divides it by its own cells-per-line count.
     */
    private float contentWidth;
    private boolean showTranslation = false; // 显示译文及注释


    /**
     * With a page width of 1000 this gives a margin of 100 and a content width of 800.
     */
    private static final float MARGINS = 0.1f; // 留白
    /**
     * A 40 px cell gets 30 px text, leaving space between neighbours.
     */
    private static final float TEXT_PROPORTION = 0.75f; // 文字大小与每字格宽的比例
    private static final int TITLE_LETTERS_PER_LINE = 20; // 题目 每行20字
    private static final int AUTHOR_LETTERS_PER_LINE = 30; // 作者 每行30字
    private static final int PREFACE_LETTERS_PER_LINE = 30; // 简介 每行30字
    /**
     * Shared by poems, prose and the left, original column of the translation layout.
     */
    private static final int LETTERS_PER_LINE = 26; // 每行26字
    private static final int TRANSLATION_LETTERS_PER_LINE = 30; // 注释和译文 每行30字
    private static final int ANNOTATION_LETTERS_PER_LINE = 34; // 注释 每行34字

    // 字体颜色
    private static final int TRANSLATION_TEXT_COLOR = 0xFF444444; // 译文和注释颜色
    private static final int AUTHOR_TEXT_COLOR = 0xFF444444; // 作者颜色
    private static final int PREFACE_TEXT_COLOR = 0xFF444444; // 作者简介颜色
    private static final int ANNOTATION_TEXT_COLOR = 0xFF444444; // 注释颜色
    private static final int TEXT_COLOR = 0xFF000000; // 标题及内文颜色

    /**
     * Used only to measure, and each section resets its text size, so its measurements must follow
     * that section's setTextSize.
     */
    private Paint paint;
    private Article article;
    /**
     * Reused across layouts: measure clears it first, and getGranadas hands out this same list.
     */
    private List<Granada> granadas;

    /**
     * Only stores the article; nothing is laid out until measure is called.
     */
    public TypeSetter(Article article) {
        this.article = article;
        granadas = new ArrayList<>();
        this.paint = new Paint();
        paint.setStyle(Paint.Style.FILL); // 实心
    }

    /**
     * 排标题
     */
    private float measureTitle(String title, float top) {
        // Twenty cells per line, so a content width of 800 gives 40 px cells and 30 px text. The
        // title must be non-empty, because the first character is measured below.
        float block = contentWidth / TITLE_LETTERS_PER_LINE;
        float textSize = TEXT_PROPORTION * block;

        paint.setTextSize(textSize);
        // Only the first character's width is used to center every character in its cell, which
        // fits glyphs of equal width.
        float width = paint.measureText(title.substring(0, 1));

        // ascent is negative and descent positive, so half their sum's magnitude is the drop from
        // the cell's middle to the baseline that centers the glyph vertically.
        float baseline = Math.abs((paint.ascent() + paint.descent()) / 2);
        float half = block / 2;

        // 居中排版
        int space = TITLE_LETTERS_PER_LINE - title.length();
        // Centering counts every character, newlines included: a 6-character title leaves 14 cells
        // and starts at cell 7, and a 5-character one starts at 7.5.
        float startX = space / 2.0f;

        // 排列内容
        float x = startX;
        float bottom = 0;
        int line = 0;
        // Splits into single characters; any empty piece is skipped below.
        String[] strings = title.split("");

        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            // A newline starts the next row at the same start cell, so every row is centered by
            // the whole title's length, not its own.
            if (s.contains("\n")) {
                // 换行
                line++;
                x = startX;
                continue;
            }
            // Spaces and other whitespace take no cell.
            if (TextUtils.isEmpty(s.trim())) {
                // 不允许空格
                continue;
            }
            if (x == TITLE_LETTERS_PER_LINE) {
                line++;
                x = startX;
            }
            // With a margin of 100 and 40 px cells, cell 7 starts at x 380.
            float left = marginLeft + (x * block);
            float top0 = top + (line * block);

            // 记录文字属性
            Granada granada = new Granada();
            granada.text = s;
            // Centers the glyph across its cell; y is the baseline, not the cell top.
            granada.x = left + (block - width) / 2;
            granada.y = top0 + half + baseline;
            granada.textSize = textSize;
            granada.color = TEXT_COLOR;

            granadas.add(granada);

            x++;
            // bottom follows only placed characters, so trailing newlines add no height.
            bottom = top0 + block;
        }
        // The next section starts a quarter margin below the title: 25 px at width 1000.
        return bottom + marginLeft / 4;
    }

    /**
     * 排作者
     */
    private float measureAuthor(String author, float top) {
        // Same cell scheme as the title with 30 cells per line and the author color, about 26.7 px
        // per cell at content width 800. measure builds the text as dynasty, a bullet and the
        // name.
        float block = contentWidth / AUTHOR_LETTERS_PER_LINE;
        float textSize = TEXT_PROPORTION * block;

        paint.setTextSize(textSize);
        float width = paint.measureText(author.substring(0, 1));

        float baseline = Math.abs((paint.ascent() + paint.descent()) / 2);
        float half = block / 2;

        String[] strings = author.split("");

        // 居中排版，每行的起始坐标
        int space = AUTHOR_LETTERS_PER_LINE - author.length();
        // A 4-character byline starts at (30 - 4) / 2 = 13.
        float startX = space / 2.0f;
        // 排列内容
        float x = startX;
        int line = 0;
        float bottom = 0;
        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            if (s.contains("\n")) {
                // 换行
                line++;
                x = startX;
                continue;
            }
            if (TextUtils.isEmpty(s.trim())) {
                // 不允许空格
                continue;
            }
            if (x == AUTHOR_LETTERS_PER_LINE) {
                line++;
                x = startX;
            }
            float left = marginLeft + (x * block);
            float top0 = top + (line * block);

            // 记录文字属性
            Granada granada = new Granada();
            granada.text = s;
            granada.x = left + (block - width) / 2;
            granada.y = top0 + half + baseline;
            granada.textSize = textSize;
            granada.color = AUTHOR_TEXT_COLOR;

            granadas.add(granada);

            x++;
            bottom = top0 + block;
        }
        // Leaves half a margin, 50 px at width 1000, before the next section.
        return bottom + marginLeft / 2;
    }

    /**
     * 简介
     */
    private float measurePreface(String preface, float top) {
        // Left-aligned paragraphs with 30 cells per line. The preface must be non-empty, which
        // measure ensures before calling.
        float block = contentWidth / PREFACE_LETTERS_PER_LINE;
        float textSize = TEXT_PROPORTION * block;

        paint.setTextSize(textSize);
        float width = paint.measureText(preface.substring(0, 1));

        float baseline = Math.abs((paint.ascent() + paint.descent()) / 2);
        float half = block / 2;


        // The first line of each paragraph starts two cells in, so it holds 28 characters.
        float x = 2.0f; // 缩进首字
        int line = 0;

        float left = 0; // 当前字left
        float top0 = 0; // 当前字top
        float bottom = 0;


        String[] strings = preface.split("");

        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            // A new paragraph starts one row down with no blank row and is indented again.
            if (s.contains("\n")) {
                // 下一个段落，首字缩进
                line++;
                x = 2;
                continue;
            }
            if (TextUtils.isEmpty(s.trim())) {
                // 不允许空格
                continue;
            }
            // x starts at whole numbers, so it reaches 30 exactly after a full row; wrapped rows
            // start at cell 0 without an indent.
            if (x == PREFACE_LETTERS_PER_LINE) {
                line++;
                x = 0;
            }
            left = marginLeft + (x * block);
            top0 = top + (line * block);

            // 记录文字属性
            Granada granada = new Granada();
            granada.text = s;
            granada.x = left + (block - width) / 2;
            granada.y = top0 + half + baseline;
            granada.textSize = textSize;
            granada.color = PREFACE_TEXT_COLOR;

            granadas.add(granada);

            x++;
            bottom = top0 + block;
        }
        // Returns half a margin below the preface.
        return bottom + marginLeft / 2;
    }

    /**
     * 排诗歌的内容
     */
    private float measurePoetry(String content, float top) {

        // Poems use 26 cells per line, and each verse starts at one shared column taken from the
        // first line, so verses of equal length line up as a centered block.
        float block = contentWidth / LETTERS_PER_LINE;
        float textSize = TEXT_PROPORTION * block;

        paint.setTextSize(textSize);
        float width = paint.measureText(content.substring(0, 1));

        float baseline = Math.abs((paint.ascent() + paint.descent()) / 2);
        float half = block / 2;

        // 居中排版，以首行长度为准
        String[] articles = content.split("\n");
        // Only the first line's trimmed length counts: a 5-character first line starts at (26 - 5)
        // / 2 + 0.5 = 11.
        float startX = (LETTERS_PER_LINE - articles[0].trim().length()) / 2.0f + 0.5f;

        // 排列内容
        float x = startX;
        int line = 0;
        float top0 = top;
        float bottom = 0;
        String[] strings = content.split("");

        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            // Each newline moves down two rows, leaving a blank row between verses.
            if (s.contains("\n")) {
                line += 2;
                x = startX;
                continue;
            }
            if (TextUtils.isEmpty(s.trim())) {
                // 不允许空格
                continue;
            }
            if (x == LETTERS_PER_LINE) {
                line++;
                x = startX;
            }
            float left = marginLeft + (x * block);
            top0 = top + (line * block);

            // 记录文字属性
            Granada granada = new Granada();
            granada.text = s;
            granada.x = left + (block - width) / 2;
            granada.y = top0 + half + baseline;
            granada.textSize = textSize;
            granada.color = TEXT_COLOR;

            granadas.add(granada);

            x++;
            bottom = top0 + block;
        }
        // Returns a full margin below the poem.
        return bottom + marginLeft;
    }

    /**
     * 排诗文的内容，首字缩进
     */
    private float measureContent(String content, float top) {

        // Prose uses 26 cells per line. Each newline starts a paragraph two rows down, leaving a
        // blank row, with a two-cell indent.
        float block = contentWidth / LETTERS_PER_LINE;
        float textSize = TEXT_PROPORTION * block;

        paint.setTextSize(textSize);
        float width = paint.measureText(content.substring(0, 1));

        float baseline = Math.abs((paint.ascent() + paint.descent()) / 2);
        float half = block / 2;


        // 排列内容
        float x = 2.0f; // 缩进
        int line = 0;

        float left = 0; // 当前字left
        float top0;     // 当前字top
        float bottom = 0;

        String[] strings = content.split("");

        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            if (s.contains("\n")) {
                // 下一个段落，首字缩进
                line += 2;
                x = 2;
                continue;
            }
            if (TextUtils.isEmpty(s.trim())) {
                // 不允许空格
                continue;
            }
            // Wraps at cell 26: a paragraph's first row holds 24 characters and later rows 26,
            // each later row starting at cell 0.
            if (x == LETTERS_PER_LINE) {
                line++;
                x = 0;
            }
            left = marginLeft + (x * block);
            top0 = top + (line * block);

            // 记录文字属性
            Granada granada = new Granada();
            granada.text = s;
            granada.x = left + (block - width) / 2;
            granada.y = top0 + half + baseline;
            granada.textSize = textSize;
            granada.color = TEXT_COLOR;

            granadas.add(granada);

            x++;
            bottom = top0 + block;
        }
        // Returns a full margin below the text.
        return bottom + marginLeft;
    }

    /**
     * 译文及注释
     */
    private float measureContent(String src, String target, float top) {
        // Lays out original and translation side by side, pairing paragraphs by index. Each pair
        // starts below the lower of the previous pair's two columns. Both strings must be non-null
        // and non-empty, since each is split and its first character measured.
        String[] srcSCA = src.split("\n");
        String[] targetSCA = target.split("\n");

        float width0 = contentWidth;

        // 易读，根据文字的长度来分配每边的宽度
        float b0 = width0 / LETTERS_PER_LINE;
        float b1 = width0 / TRANSLATION_LETTERS_PER_LINE;

        float textSize0 = b0 * TEXT_PROPORTION;
        paint.setTextSize(textSize0);
        float baseline0 = Math.abs((paint.ascent() + paint.descent()) / 2);
        float half0 = b0 / 2;
        float width0f = paint.measureText(src.substring(0, 1));

        float textSize1 = b1 * TEXT_PROPORTION;
        paint.setTextSize(textSize1);
        float baseline1 = Math.abs((paint.ascent() + paint.descent()) / 2);
        float half1 = b1 / 2;
        float width1f = paint.measureText(target.substring(0, 1));

        // Columns share the content width minus a half-margin gutter, weighted by character count
        // times cell area. At content width 800, 100 original and 200 translated characters weigh
        // about 94,675 and 142,222, giving about 300 px left and 450 px right.
        float lengthSrc = src.length() * b0 * b0;
        float lengthTarget = target.length() * b1 * b1;
        float leftWidth0 = (width0 - marginLeft / 2) * lengthSrc / (lengthSrc + lengthTarget);
        float leftWidth1 = (width0 - marginLeft / 2) * lengthTarget / (lengthSrc + lengthTarget);
        // Cells per row, truncated: in that example 300 / 30.77 gives 9 on the left and 450 /
        // 26.67 gives 16 on the right.
        int letterSrc = (int) (leftWidth0 / b0);
        int letterTarget = (int) (leftWidth1 / b1);

        // 横向两栏
        int length = srcSCA.length > targetSCA.length ? srcSCA.length : targetSCA.length;
        float bottom0 = 0;
        float bottom1 = 0;

        for (int i = 0; i < length; i++) {
            if (i < srcSCA.length) {
                // 左栏
                float left0;
                float top0;
                // Each paragraph restarts at row 0 from the current top, indented two cells; rows
                // wrap at letterSrc back to cell 0.
                float x = 2.0f;
                int line = 0;
                String[] strings = srcSCA[i].split("");

                for (int s0 = 0; s0 < strings.length; s0++) {
                    String s = strings[s0];
                    if (TextUtils.isEmpty(s)) {
                        continue;
                    }
                    if (s.contains("\n")) {
                        line += 2;
                        x = 2;
                        continue;
                    }
                    if (TextUtils.isEmpty(s.trim())) {
                        // 不允许空格
                        continue;
                    }
                    if (x == letterSrc) {
                        line++;
                        x = 0;
                    }
                    left0 = marginLeft + (x * b0);
                    top0 = top + (line * b0);
                    // bottom0 keeps its earlier value when this index has no left paragraph or no
                    // printable characters.
                    bottom0 = top0 + b0;

                    // 记录文字属性
                    Granada granada0 = new Granada();
                    granada0.text = s;
                    granada0.x = left0 + (b0 - width0f) / 2;
                    granada0.y = top0 + half0 + baseline0;
                    granada0.textSize = textSize0;
                    granada0.color = TEXT_COLOR;
                    granadas.add(granada0);
                    x++;
                }
            }
            if (i < targetSCA.length) {
                // 右栏
                float left1;
                float top1;
                float x = 2.0f; // 缩进2字
                int line = 0;
                String[] strings = targetSCA[i].split("");

                for (int s1 = 0; s1 < strings.length; s1++) {
                    String s = strings[s1];
                    if (TextUtils.isEmpty(s)) {
                        continue;
                    }
                    if (s.contains("\n")) {
                        line += 2;
                        x = 2;
                        continue;
                    }
                    if (TextUtils.isEmpty(s.trim())) {
                        // 不允许空格
                        continue;
                    }
                    if (x == letterTarget) {
                        line++;
                        x = 0;
                    }
                    // Right cells start after the margin, the left column's width and the
                    // half-margin gutter: 100 + 300 + 50 = 450 in the example.
                    left1 = marginLeft + (x * b1) + leftWidth0 + marginLeft / 2;
                    top1 = top + (line * b1);
                    bottom1 = top1 + b1;

                    // 记录文字属性
                    Granada granada1 = new Granada();
                    granada1.text = s;
                    granada1.x = left1 + (b1 - width1f) / 2;
                    granada1.y = top1 + half1 + baseline1;
                    granada1.textSize = textSize1;
                    granada1.color = TRANSLATION_TEXT_COLOR;
                    granadas.add(granada1);
                    x++;
                }
            }
            // The next pair begins one left-column cell below whichever column ended lower.
            top = (bottom0 > bottom1 ? bottom0 : bottom1) + b0;
        }

        return top + marginLeft;
    }

    /**
     * 排注释
     */
    private float measureAnnotation(String annotation, float top) {
        // Notes use 34 cells per line with no indent. Each newline moves down one row without a
        // blank row.
        float block = contentWidth / ANNOTATION_LETTERS_PER_LINE;
        float textSize = TEXT_PROPORTION * block;

        paint.setTextSize(textSize);
        float width = paint.measureText(annotation.substring(0, 1));

        float baseline = Math.abs((paint.ascent() + paint.descent()) / 2);
        float half = block / 2;


        // 排列内容
        float x = 0;    // 每行起始字
        int line = 0;

        float left = 0; // 当前字left
        float top0;     // 当前字top
        float bottom = 0;

        String[] strings = annotation.split("");

        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            // Paragraph breaks reset to cell 0, like wrapped rows.
            if (s.contains("\n")) {
                // 下一个段落
                line++;
                x = 0;
                continue;
            }
            if (TextUtils.isEmpty(s.trim())) {
                // 不允许空格
                continue;
            }
            if (x == ANNOTATION_LETTERS_PER_LINE) {
                line++;
                x = 0;
            }
            left = marginLeft + (x * block);
            top0 = top + (line * block);

            // 记录文字属性
            Granada granada = new Granada();
            granada.text = s;
            granada.x = left + (block - width) / 2;
            granada.y = top0 + half + baseline;
            granada.textSize = textSize;
            granada.color = ANNOTATION_TEXT_COLOR;

            granadas.add(granada);

            x++;
            bottom = top0 + block;
        }
        // No margin is added; measure discards this value because notes come last.
        return bottom;
    }

    /**
     * Returns the live list, not a copy, so it changes on the next measure.
     */
    public List<Granada> getGranadas() {
        return granadas;
    }


    /**
     * Must run before drawing, and again after the width, the article or showTranslation changes.
     * The order of sections matters, because each starts where the previous one ended.
     */
    public void measure(float width) {
        granadas.clear();

        pageWidth = width;
        marginLeft = MARGINS * pageWidth;

        // At width 1000 the content width is 800, and the title starts half a margin, 50 px, from
        // the top.
        contentWidth = pageWidth - marginLeft * 2;
        // 标题 居中
        float top = measureTitle(article.title.trim(), marginLeft / 2);
        // 作者
        String author = String.format("%s•%s", article.dynasty.trim(), article.getAuthorName().trim());
        // dynasty and the author name must be non-null, since both are trimmed directly.
        top = measureAuthor(author, top);

        // 简介
        if (!TextUtils.isEmpty(article.preface) && !TextUtils.isEmpty(article.preface.trim())) {
            // Skipped when the preface is null, empty or only whitespace, so measurePreface never
            // gets an empty string.
            top = measurePreface(article.preface.trim(), top);
        }


        // The translation is passed untrimmed, while the content is trimmed.
        if (showTranslation) {
            // 内容
            top = measureContent(article.content.trim(), article.translation, top);
        } else {
            // Only the exact kind value "诗" picks the poem layout; any other value, null included,
            // gets indented prose.
            if ("诗".equals(article.kind)) {
                top = measurePoetry(article.content.trim(), top);
            } else {
                top = measureContent(article.content.trim(), top);
            }
        }


        // 注释
        if (!TextUtils.isEmpty(article.annotation) && !TextUtils.isEmpty(article.annotation.trim())) {
            // Notes appear only when non-blank, and their returned bottom is not kept.
            measureAnnotation(article.annotation.trim(), top);
        }

    }

    /**
     * Takes effect only at the next measure call.
     */
    public void showTranslation(boolean show) {
        this.showTranslation = show;
    }
}
