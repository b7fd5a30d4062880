/*
 * Draws the legend for one map layer, picked by a string key, into an offscreen bitmap and then
 * pops the view in with a scale animation. show(tag) is the only entry point. It rebuilds the
 * bitmap, paint and path when the view size has changed, and skips all work when the same key is
 * shown again. Otherwise it erases the bitmap, sets baseWidth to the longer view side and hands
 * off to one private drawing method. Each drawing method sizes its parts from baseWidth, places a
 * translucent box near the bottom-right corner, paints swatches, lines and labels with the shared
 * paint and path, then calls invalidate() so onDraw copies the bitmap.
 */
package net.calritix.widgets.planet;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * LegendView
 * <p/>
 * 功能：绘制各图层的图例
 */
public class LegendView extends View {
    /**
     * ARGB colour string with alpha 0x20 on white, so each legend box is a faint translucent panel
     * over the map beneath. It is parsed again at every use.
     */
    private static final String BGCOLOR = "#20FFFFFF";

    /**
     * Shared by every drawing method and by onDraw. Colour, style, stroke width, text size and
     * path effect carry over from one drawing to the next, so each method sets what it needs
     * before drawing.
     */
    private Paint paint;
    /**
     * Reused for every shape and reset before each one, so one shape never adds to the next.
     */
    private Path path;
    /**
     * Every legend is painted once into this offscreen bitmap, and onDraw only copies it. The
     * bitmap is recreated when show() finds that the view size has changed.
     */
    private Bitmap cacheBitmap;
    /**
     * Canvas that draws into cacheBitmap. show() tests it for null to tell whether the cache has
     * been built yet.
     */
    private Canvas cacheCanvas;
    /**
     * Longer side of the view, set by show() before any drawing method runs. Every swatch, text
     * and margin size is a fraction of it, so legends scale with the screen.
     */
    private float baseWidth;

    /**
     * ";" matches no key in show()'s switch, so it acts as a sentinel meaning nothing is drawn yet
     * and forces the next show() to paint.
     */
    private String tag = ";";

    public LegendView(Context context) {
        this(context, null);
    }

    public LegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds fresh paint, path and bitmap sized to the current view. It needs a laid-out view,
     * because Bitmap.createBitmap rejects a zero width or height. The stroke width of 3 and the
     * round cap set here last until a legend changes them.
     */
    private void createCache() {
        paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);

        path = new Path();

        // ARGB_8888 keeps an alpha channel, which the translucent box colour and the transparent
        // erase in resetCache need.
        cacheBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
                Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
    }

    /**
     * Clears the whole bitmap to transparent before a new legend is drawn. Without this the old
     * legend, which may sit at a different size and place, would show around the new one.
     */
    private void resetCache() {
        if (cacheBitmap != null) {
            cacheBitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    /**
     * Grows the view from zero to full size on both axes at once over 200 ms.
     */
    private void showAnimator() {
        AnimatorSet as = new AnimatorSet();

        ObjectAnimator anim1 = ObjectAnimator
                .ofFloat(this, "scaleX", 0, 1.0f);
        ObjectAnimator anim2 = ObjectAnimator
                .ofFloat(this, "scaleY", 0, 1.0f);

        // The pivot is the bottom-right corner, where every legend box sits, so the box appears to
        // grow out of that corner.
        this.setPivotX(this.getWidth());
        this.setPivotY(this.getHeight());

        as.setDuration(200);
        as.play(anim1).with(anim2);
        as.start();
    }

    /**
     * Draws a title row and six colour blocks stacked at a 1.6-grid-wide box. The five labels are
     * drawn at each block's lower edge, so they mark boundaries between colours.
     */
    private void showTemperatureLegend() {

        String[] textArray = new String[]{"-20", "-10", "0", "10", "20"};
        int[] colorArray = new int[]{
                Color.argb(255, 72, 187, 199),
                Color.argb(255, 122, 211, 91),
                Color.argb(255, 182, 222, 133),
                Color.argb(255, 255, 242, 132),
                Color.argb(255, 242, 204, 150),
                Color.argb(255, 239, 158, 193)};

        // Example for a 1080×1920 view: baseWidth=1920, gridWidth≈106.7, gridHeight≈41.0,
        // textSize≈17.1, fontOffset≈7.8.
        float gridWidth = baseWidth / 18;
        float gridHeight = gridWidth / 2.6f;
        float textSize = gridHeight / 2.4f;
        float margin = 22;
        float fontOffset = textSize / 2.2f;

        // The box's right edge is spaceWidth + 1.6·gridWidth + 2·margin, which works out to
        // getWidth() − 10. With the numbers above, spaceWidth≈1080−170.7−44−10≈855.3 and the right
        // edge is 1070.
        float spaceWidth = getWidth() - gridWidth * 1.6f - 2 * margin - 10;
        // The height holds one title row plus one row per colour (six + one = seven grid heights).
        // This keeps the box's bottom edge 10 px above the view's bottom: 1920 − 287.2 − 54 ≈
        // 1578.8.
        float spaceHeight = getHeight() - gridHeight * (colorArray.length + 1) - 2 * margin - 10;

        paint.setTextSize(textSize);

        path.reset();
        path.addRect(spaceWidth, spaceHeight,
                spaceWidth + gridWidth * 1.6f + 2 * margin,
                spaceHeight + gridHeight * (colorArray.length + 1) + 2 * margin,
                Path.Direction.CW);

        paint.setColor(Color.parseColor(BGCOLOR));
        paint.setStyle(Paint.Style.FILL);
        cacheCanvas.drawPath(path, paint);

        paint.setColor(Color.WHITE);
        // The title starts 2.4 text sizes to the left of the centre of the inner box, which
        // roughly centres a short title over the column.
        cacheCanvas.drawText("气温(℃)", spaceWidth + margin
                + gridWidth * 1.6f / 2 - 2.4f * textSize, spaceHeight + margin
                + gridHeight / 2, paint);

        // Block i sits one row below the title (i + 1), so row 0 stays free for the title.
        for (int i = 0, len = colorArray.length; i < len; i++) {

            float mLeft = spaceWidth + margin;
            float mTop = spaceHeight + margin + gridHeight * (i + 1);
            float mRight = mLeft + gridWidth;
            float mBottom = mTop + gridHeight;

            path.reset();
            path.addRect(mLeft, mTop, mRight, mBottom, Path.Direction.CW);
            paint.setColor(colorArray[i]);
            cacheCanvas.drawPath(path, paint);

            paint.setColor(Color.WHITE);
            // There is one label fewer than colours, so the last block has no label beneath it.
            // The guard keeps i within textArray.
            if (i < textArray.length) {
                cacheCanvas.drawText(textArray[i], mRight + 10, mBottom + fontOffset, paint);
            }
        }
        invalidate();
    }

    /**
     * Same block layout as the temperature legend, 2 grids wide, with five colours and four
     * boundary labels. Below the blocks come two notes, each marked with a coloured circle.
     */
    private void showPrecipitationLegend() {

        String[] textArray = new String[]{"200", "500", "1000", "2000"};
        int[] colorArray = new int[]{
                Color.argb(255, 240, 193, 171),
                Color.argb(255, 237, 236, 167),
                Color.argb(255, 168, 213, 236),
                Color.argb(255, 108, 186, 222),
                Color.argb(255, 48, 152, 201)};

        float gridWidth = baseWidth / 18;
        float gridHeight = gridWidth / 2.6f;
        float textSize = gridHeight / 2.4f;
        float margin = 22;
        float fontOffset = textSize / 2.2f;

        float spaceWidth = getWidth() - gridWidth * 2 - 2 * margin - 10;
        // The height counts seven rows more than the colours: one for the title and six for the
        // two circle notes drawn after the loop.
        float spaceHeight = getHeight() - gridHeight * (colorArray.length + 7) - 2 * margin - 10;

        paint.setTextSize(textSize);

        path.reset();
        path.addRect(spaceWidth, spaceHeight,
                spaceWidth + gridWidth * 2 + 2 * margin,
                spaceHeight + gridHeight * (colorArray.length + 7) + 2 * margin,
                Path.Direction.CW);

        paint.setColor(Color.parseColor(BGCOLOR));
        paint.setStyle(Paint.Style.FILL);
        cacheCanvas.drawPath(path, paint);

        paint.setColor(Color.WHITE);
        cacheCanvas.drawText("年降水量(毫米)", spaceWidth + margin
                + gridWidth * 2 / 2 - 3.5f * textSize, spaceHeight + margin
                + gridHeight / 2, paint);

        // Declared outside the loop so that, afterwards, it holds the bottom of the last block,
        // where the notes start.
        float mBottom = 0;
        for (int i = 0, len = colorArray.length; i < len; i++) {

            float mLeft = spaceWidth + margin;
            float mTop = spaceHeight + margin + gridHeight * (i + 1);
            float mRight = mLeft + gridWidth;
            mBottom = mTop + gridHeight;

            path.reset();
            path.addRect(mLeft, mTop, mRight, mBottom, Path.Direction.CW);
            paint.setColor(colorArray[i]);
            cacheCanvas.drawPath(path, paint);

            paint.setColor(Color.WHITE);
            if (i < textArray.length) {
                cacheCanvas.drawText(textArray[i], mRight + 10, mBottom + fontOffset, paint);
            }
        }

        // A fixed pixel radius, unlike the other sizes, which scale with baseWidth.
        float radius = 9.166666f;
        float cx, cy;
        String text;

        // The first note starts margin + 10 px below the last block (22 + 10 = 32 px).
        float mTop = mBottom + margin + 10;

        // The circle's centre sits half a margin inside the text column, and the first text line
        // starts margin + 10 further right, past the circle. Later lines start at the column's
        // left edge, under the circle.
        cx = spaceWidth + margin + margin / 2;
        cy = mTop + margin;
        path.reset();
        path.addCircle(cx, cy, radius, Path.Direction.CCW);
        paint.setColor(Color.GREEN);
        cacheCanvas.drawPath(path, paint);
        paint.setColor(Color.WHITE);
        text = "世界\"雨极\"";
        text += ", 1861年年降";
        // Each note line is spaced margin + textSize/2 below the previous one, counted from mTop.
        cacheCanvas.drawText(text, spaceWidth + margin + margin
                + 10, mTop + margin + textSize / 2, paint);
        text = "水量达20447毫米";
        cacheCanvas.drawText(text, spaceWidth + margin, mTop + 2
                * (margin + textSize / 2), paint);

        // Skips three line heights: the two lines of the first note plus a gap. The second note
        // then follows the same layout with three lines.
        mTop = mTop + 3 * (margin + textSize / 2);
        cx = spaceWidth + margin + margin / 2;
        cy = mTop + margin;
        path.reset();
        path.addCircle(cx, cy, radius, Path.Direction.CCW);
        paint.setColor(Color.RED);
        cacheCanvas.drawPath(path, paint);
        paint.setColor(Color.WHITE);
        text = "世界\"干极\", 年均降水量";
        cacheCanvas.drawText(text, spaceWidth + margin + margin
                + 10, mTop + margin + textSize / 2, paint);
        text = "小于0.1毫米, 1845-1936年";
        cacheCanvas.drawText(text, spaceWidth + margin, mTop + 2
                * (margin + textSize / 2), paint);
        text = "的91年间未下雨";
        cacheCanvas.drawText(text, spaceWidth + margin, mTop + 3
                * (margin + textSize / 2), paint);

        invalidate();
    }

    /**
     * Draws the sea-level pressure legend: eight colour blocks with seven boundary labels. ql
     * picks the label set; only 1 selects the first set, and any other value (show passes 7)
     * selects the second.
     */
    private void showSealevelisobarLegend(int ql) {

        String[] textArray1 = new String[]{"1036", "1024", "1020", "1016",
                "1008", "1006", "1000"};
        String[] textArray2 = new String[]{"1026", "1024", "1020", "1012",
                "1008", "1000", "996"};

        String[] textArray = (ql == 1) ? textArray1 : textArray2;

        // Eight colours but seven labels in either set, so the i < textArray.length guard leaves
        // the last block unlabelled.
        int[] colorArray = new int[]{Color.argb(255, 245, 152, 178),
                Color.argb(255, 251, 200, 153),
                Color.argb(255, 252, 235, 204),
                Color.argb(255, 230, 243, 233),
                Color.argb(255, 197, 235, 252),
                Color.argb(255, 223, 214, 235),
                Color.argb(255, 197, 187, 220),
                Color.argb(255, 142, 196, 238)};

        float gridWidth = baseWidth / 18;
        float gridHeight = gridWidth / 2.6f;
        float textSize = gridHeight / 2.4f;
        float margin = 22;
        float fontOffset = textSize / 2.2f;

        float spaceWidth = getWidth() - gridWidth * 2 - 2 * margin - 10;
        // Same box layout as the temperature legend, but 2 grids wide to fit four-digit labels.
        float spaceHeight = getHeight() - gridHeight * (colorArray.length + 1) - 2 * margin - 10;

        paint.setTextSize(textSize);

        path.reset();
        path.addRect(spaceWidth, spaceHeight,
                spaceWidth + gridWidth * 2 + 2 * margin,
                spaceHeight + gridHeight * (colorArray.length + 1) + 2 * margin,
                Path.Direction.CW);

        paint.setColor(Color.parseColor(BGCOLOR));
        paint.setStyle(Paint.Style.FILL);
        cacheCanvas.drawPath(path, paint);

        paint.setColor(Color.WHITE);
        cacheCanvas.drawText("海平面气压/hPa", spaceWidth + margin
                + gridWidth * 2 / 2 - 4 * textSize, spaceHeight + margin
                + gridHeight / 2, paint);

        for (int i = 0, len = colorArray.length; i < len; i++) {

            float mLeft = spaceWidth + margin;
            float mTop = spaceHeight + margin + gridHeight * (i + 1);
            float mRight = mLeft + gridWidth;
            float mBottom = mTop + gridHeight;

            path.reset();
            path.addRect(mLeft, mTop, mRight, mBottom, Path.Direction.CW);
            paint.setColor(colorArray[i]);
            cacheCanvas.drawPath(path, paint);

            paint.setColor(Color.WHITE);
            if (i < textArray.length) {
                cacheCanvas.drawText(textArray[i], mRight + 10, mBottom + fontOffset, paint);
            }
        }

        invalidate();
    }

    /**
     * Lists eleven colour swatches, each with a label beside it, as opposed to labels between
     * swatches. There is no title row, and rows are separated by a fixed 6 px gap.
     */
    private void showNaturalbeltLegend() {

        String[] textArray = new String[]{"冰原带", "亚寒带针叶林带",
                "温带草原带", "热带草原带", "亚热带常绿阔叶林带", "高山植物区", "苔原带",
                "温带混交林带和温带落叶阔叶林带", "荒漠带", "亚热带常绿硬叶林带",
                "热带雨林"};

        int[] colorArray = new int[]{Color.argb(255, 255, 255, 255),
                Color.argb(255, 209, 211, 234), Color.argb(255, 254, 200, 0),
                Color.argb(255, 180, 202, 45), Color.argb(255, 84, 179, 143),
                Color.argb(255, 198, 106, 174), Color.argb(255, 142, 181, 224),
                Color.argb(255, 238, 146, 219), Color.argb(255, 254, 246, 61),
                Color.argb(255, 143, 215, 225), Color.argb(255, 0, 140, 65)};

        // Uses a smaller grid (baseWidth/24) than the range legends, so eleven rows fit. For a
        // 1920 px long side: gridWidth=80, gridHeight≈30.8, textSize≈15.4.
        float gridWidth = baseWidth / 24;
        float gridHeight = gridWidth / 2.6f;
        float textSize = gridHeight / 2;
        float offset = 6;
        float margin = 22;

        float spaceWidth = getWidth() - gridWidth * 4 - 2 * margin - 10;
        // n rows need n grid heights plus n−1 gaps. For the eleven rows above: 11·30.8 + 10·6 ≈
        // 398.5 px, plus margins.
        float spaceHeight = getHeight() - gridHeight * (colorArray.length)
                - offset * (colorArray.length - 1) - 2 * margin - 10;

        paint.setTextSize(textSize);

        path.reset();
        path.addRect(spaceWidth, spaceHeight,
                spaceWidth + gridWidth * 4 + 2 * margin,
                spaceHeight + gridHeight * (colorArray.length)
                        + offset * (colorArray.length - 1) + 2 * margin,
                Path.Direction.CW);

        paint.setColor(Color.parseColor(BGCOLOR));
        paint.setStyle(Paint.Style.FILL);
        cacheCanvas.drawPath(path, paint);

        for (int i = 0, len = colorArray.length; i < len; i++) {

            float mLeft = spaceWidth + margin;
            // Row i starts i·(gridHeight + offset) below the inner top edge, with no title row in
            // front.
            float mTop = spaceHeight + margin + (gridHeight + offset)
                    * i;
            float mRight = mLeft + gridWidth;
            float mBottom = mTop + gridHeight;

            path.reset();
            path.addRect(mLeft, mTop, mRight, mBottom, Path.Direction.CW);
            paint.setColor(colorArray[i]);
            cacheCanvas.drawPath(path, paint);

            paint.setColor(Color.WHITE);
            // A baseline at 0.6 of the row height places the label text about midway down beside
            // its swatch.
            cacheCanvas.drawText(textArray[i], mRight + 10,
                    mTop + 0.6f * gridHeight, paint);

            // 冰原带为白色色块，叠加灰色斜线以便区分
            if (i == 0) {
                paint.setColor(Color.DKGRAY);
                // The slash offsets are fixed pixels, not scaled by baseWidth.
                cacheCanvas.drawText("/", mLeft + 50, mTop + 10, paint);
                cacheCanvas.drawText("/", mLeft + 10, mTop + 10, paint);
                cacheCanvas.drawText("/", mLeft + 30, mTop + 10, paint);
                cacheCanvas.drawText("/", mLeft + 30, mTop + 24, paint);
                cacheCanvas.drawText("/", mLeft + 50, mTop + 30, paint);
            }
        }

        invalidate();
    }

    /**
     * Draws two right-pointing arrows in a box, red above and green below, each labelled in white.
     */
    private void showOceanLegend() {

        // Example for a 1920 px long side: gridWidth=240, gridHeight≈133.3, offset≈16.7,
        // margin≈8.3. The box sits margin px inside the bottom-right corner.
        float gridWidth = baseWidth / 8;
        float gridHeight = gridWidth / 1.8f;
        float offset = gridHeight / 8;
        float margin = offset / 2;
        float spaceWidth = getWidth() - gridWidth - margin;
        float spaceHeight = getHeight() - gridHeight - margin;

        path.reset();
        path.addRect(spaceWidth, spaceHeight, spaceWidth + gridWidth,
                spaceHeight + gridHeight, Path.Direction.CW);

        paint.setColor(Color.parseColor(BGCOLOR));
        paint.setStyle(Paint.Style.FILL);
        cacheCanvas.drawPath(path, paint);

        float mLeft = spaceWidth + offset;
        float mTop = spaceHeight + offset * 2;
        // mRight lies offset px to the left of width2, the arrow tip. Each barb therefore runs
        // from the tip back to the left and up or down by margin, which makes the arrowhead. With
        // the numbers above, each barb is about 16.7 px back and 8.3 px to the side.
        float mRight = spaceWidth + gridWidth / 2.4f;
        float mBottom = spaceHeight + gridHeight;
        float width2 = mLeft + gridWidth / 2.4f;

        // Each moveTo starts a separate segment, so the shaft and the two barbs are stroked as
        // three open lines rather than one joined shape.
        path.reset();
        path.moveTo(mLeft, mTop);
        path.lineTo(width2, mTop);
        path.moveTo(width2, mTop);
        path.lineTo(mRight, mTop - margin);
        path.moveTo(width2, mTop);
        path.lineTo(mRight, mTop + margin);
        // STROKE must be set before the lines are drawn; under FILL a path of open segments would
        // draw nothing visible.
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(gridHeight / 8);
        paint.setColor(Color.argb(255, 237, 21, 22));
        paint.setStrokeWidth(4);
        cacheCanvas.drawPath(path, paint);

        // Style, colour and stroke width are switched back before the text and set again before
        // the next arrow. This is needed because the same paint serves both.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        cacheCanvas.drawText("暖流", mLeft + gridWidth / 2, mTop + gridHeight / 26, paint);

        path.reset();
        path.moveTo(mLeft, mBottom - 2 * offset);
        path.lineTo(width2, mBottom - 2 * offset);
        path.moveTo(width2, mBottom - 2 * offset);
        path.lineTo(mRight, mBottom - 2 * offset - margin);
        path.moveTo(width2, mBottom - 2 * offset);
        path.lineTo(mRight, mBottom - 2 * offset + margin);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(255, 0, 166, 74));
        paint.setStrokeWidth(4);
        cacheCanvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        cacheCanvas.drawText("寒流", mLeft + gridWidth / 2, mBottom - 2
                * offset + gridHeight / 26, paint);

        invalidate();
    }

    /**
     * Three rows, each labelled beside it: a solid line, a dashed line, and a right-pointing
     * arrow, all in dark red.
     */
    private void showPlateLegend() {

        // For a 1920 px long side: gridWidth=384, gridHeight=192, offset=32, margin≈10.7. The rows
        // sit at offset from the top, at half height, and at offset from the bottom of the box.
        float gridWidth = baseWidth / 5;
        float gridHeight = gridWidth / 2;
        float offset = gridHeight / 6;
        float margin = offset / 3;
        float spaceWidth = getWidth() - gridWidth - margin;
        float spaceHeight = getHeight() - gridHeight - margin;

        path.reset();
        path.addRect(spaceWidth, spaceHeight, spaceWidth + gridWidth,
                spaceHeight + gridHeight, Path.Direction.CW);

        paint.setColor(Color.parseColor(BGCOLOR));
        paint.setStyle(Paint.Style.FILL);
        cacheCanvas.drawPath(path, paint);

        float mLeft = spaceWidth + offset;
        float mTop = spaceHeight + offset;
        float mRight = spaceWidth + gridWidth / 2.4f;
        float mBottom = spaceHeight + gridHeight;
        float width2 = mLeft + gridWidth / 2.4f;

        path.reset();
        path.moveTo(mLeft, mTop);
        path.lineTo(width2, mTop);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(gridHeight / 10);
        paint.setColor(Color.argb(255, 166, 0, 0));
        paint.setStrokeWidth(4);
        cacheCanvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        // Labels start gridHeight to the right of the line's start, and their baseline sits just
        // below the line.
        cacheCanvas.drawText("板块边界", mLeft + gridHeight, mTop + gridHeight / 26, paint);

        path.reset();
        path.moveTo(mLeft, spaceHeight + gridHeight / 2);
        path.lineTo(width2, spaceHeight + gridHeight / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(255, 166, 0, 0));
        paint.setStrokeWidth(4);
        // Draws 16 px dashes with 16 px gaps, starting 1 px into the pattern.
        DashPathEffect mEffects = new DashPathEffect(new float[]{16, 16, 16, 16}, 1);
        paint.setPathEffect(mEffects);
        cacheCanvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        // Clearing the path effect is required because the paint is shared. Otherwise the label
        // text, the arrow that follows and every later legend would be drawn with the dash effect.
        paint.setPathEffect(null);
        cacheCanvas.drawText("未定板块边界", mLeft + gridHeight, spaceHeight
                + gridHeight / 2 + gridHeight / 26, paint);

        path.reset();
        // Builds the arrow the same way as in the ocean legend: the tip is at width2, and the
        // barbs end offset px to its left, margin px above and below.
        path.moveTo(mLeft, mBottom - offset);
        path.lineTo(width2, mBottom - offset);
        path.moveTo(width2, mBottom - offset);
        path.lineTo(mRight, mBottom - offset - margin);
        path.moveTo(width2, mBottom - offset);
        path.lineTo(mRight, mBottom - offset + margin);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(255, 166, 0, 0));
        paint.setStrokeWidth(4);
        cacheCanvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        cacheCanvas.drawText("板块运动方向", mLeft + gridHeight, mBottom - offset + gridHeight / 26, paint);

        invalidate();
    }

    /**
     * Draws a title row, then six swatches, each labelled beside it, spaced by a 6 px gap. It
     * combines the title of the range legends with the row layout of the natural-belt legend.
     */
    private void showPopulationLegend() {

        String[] textArray = new String[]{">200", "100-200", "10-100",
                "1-10", "<1", "无人定居区"};
        int[] colorArray = new int[]{Color.argb(255, 247, 124, 50),
                Color.argb(255, 236, 142, 177),
                Color.argb(255, 246, 194, 105),
                Color.argb(255, 250, 199, 175),
                Color.argb(255, 252, 236, 166),
                Color.argb(255, 255, 255, 255),};

        float gridWidth = baseWidth / 24;
        float gridHeight = gridWidth / 2.6f;
        float textSize = gridHeight / 2;
        float offset = 6;
        float margin = 22;

        float spaceWidth = getWidth() - gridWidth * 2.5f - 2 * margin - 10;
        // One grid height more than the rows, for the title. Six rows, six grid heights for the
        // swatches, five gaps between them, plus one more grid height for the title.
        float spaceHeight = getHeight() - gridHeight * (textArray.length + 1)
                - offset * (textArray.length - 1) - 2 * margin - 10;

        paint.setTextSize(textSize);

        path.reset();
        path.addRect(spaceWidth, spaceHeight,
                spaceWidth + gridWidth * 2.5f + 2 * margin,
                spaceHeight + gridHeight * (textArray.length + 1)
                        + offset * (textArray.length - 1) + 2 * margin,
                Path.Direction.CW);

        paint.setColor(Color.parseColor(BGCOLOR));
        paint.setStyle(Paint.Style.FILL);
        cacheCanvas.drawPath(path, paint);

        paint.setColor(Color.WHITE);
        // The title baseline is one text size below the inner top, so it fits in the extra row
        // reserved above the swatches.
        cacheCanvas.drawText("人口密度(人/千米²)", spaceWidth + margin
                + gridWidth * 2.5f / 2 - textSize * 4, spaceHeight + margin
                + textSize, paint);

        for (int i = 0, len = textArray.length; i < len; i++) {

            float mLeft = spaceWidth + margin;
            // The extra gridHeight pushes every swatch one row down, below the title.
            float mTop = spaceHeight + margin + gridHeight + (gridHeight + offset)
                    * i;
            float mRight = mLeft + gridWidth;
            float mBottom = mTop + gridHeight;

            path.reset();
            path.addRect(mLeft, mTop, mRight, mBottom, Path.Direction.CW);
            paint.setColor(colorArray[i]);
            cacheCanvas.drawPath(path, paint);

            paint.setColor(Color.WHITE);
            cacheCanvas.drawText(textArray[i], mRight + 10, mTop + 0.6f * gridHeight, paint);
        }

        invalidate();
    }

    /**
     * Only copies the cached bitmap at the origin. Before the first show() the bitmap is null, and
     * nothing is drawn.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        }
    }

    /**
     * Draws and animates the legend for the given key. The key must not be null: equals() returns
     * false for null, and the switch on the string then throws. A key that matches no case still
     * erases the bitmap and plays the animation, which leaves an empty legend.
     */
    public void show(String tag) {
        // The cache is rebuilt on the first call and whenever the view size differs from the
        // bitmap's, so the drawing coordinates, which come from getWidth() and getHeight(), match
        // the bitmap.
        if (cacheCanvas == null || cacheBitmap.getWidth() != this.getWidth()
                || cacheBitmap.getHeight() != this.getHeight()) {
            createCache();
            // Sets the tag back to the sentinel after a rebuild, so that repeating the last key
            // still draws into the new, blank bitmap.
            this.tag = ";";
        }

        // Showing the key that is already shown does nothing, not even the pop-in animation.
        if (this.tag.equals(tag)) {
            return;
        }
        this.tag = tag;

        resetCache();

        // Uses the longer side, so for a 1080×1920 or a 1920×1080 view, baseWidth is 1920 either
        // way.
        baseWidth = this.getWidth();
        if (this.getHeight() > baseWidth) {
            baseWidth = this.getHeight();
        }

        // Both sea-level keys share one drawing method and differ only in the label set, picked by
        // the number passed.
        switch (tag) {
            case "plate.png":
                showPlateLegend();
                break;
            case "oceancurrent.png":
                showOceanLegend();
                break;
            case "sealevelisobar1.png":
                showSealevelisobarLegend(1);
                break;
            case "sealevelisobar7.png":
                showSealevelisobarLegend(7);
                break;
            case "naturalbelt.png":
                showNaturalbeltLegend();
                break;
            case "temperature.png":
                showTemperatureLegend();
                break;
            case "precipitation.png":
                showPrecipitationLegend();
                break;
            case "population.png":
                showPopulationLegend();
                break;
            case "climate.png":
                showClimateLegend();
                break;
        }

        // Runs after every switch branch, even when the key matched no case.
        showAnimator();
    }

    /**
     * Same layout as the natural-belt legend: eleven labelled swatches, no title, 6 px gaps. The
     * box is 2.5 grids wide, measured from the view's right edge.
     */
    private void showClimateLegend() {

        String[] textArray = new String[]{"热带雨林气候", "热带季风气候",
                "亚热带季风气候", "温带海洋性气候", "温带大陆性气候", "高山气候",
                "热带草原气候", "热带沙漠气候", "地中海气候", "温带季风气候", "极地气候"};

        int[] colorArray = new int[]{Color.argb(255, 0, 166, 76),
                Color.argb(255, 195, 222, 135), Color.argb(255, 184, 203, 162),
                Color.argb(255, 141, 211, 198), Color.argb(255, 214, 198, 227),
                Color.argb(255, 237, 244, 192), Color.argb(255, 253, 211, 165),
                Color.argb(255, 248, 188, 205), Color.argb(255, 189, 217, 28),
                Color.argb(255, 249, 152, 27), Color.argb(255, 174, 139, 194)};

        float gridWidth = baseWidth / 24;
        float gridHeight = gridWidth / 2.6f;
        float textSize = gridHeight / 2;
        float offset = 6;
        float margin = 22;

        float spaceWidth = getWidth() - gridWidth * 2.5f - 2 * margin - 10;
        // Height is n grid heights plus n−1 gaps, with no title row. For eleven rows at a 1920 px
        // long side: 11·30.8 + 10·6 ≈ 398.5 px.
        float spaceHeight = getHeight() - gridHeight * (textArray.length)
                - offset * (textArray.length - 1) - 2 * margin - 10;

        paint.setTextSize(textSize);

        path.reset();
        path.addRect(spaceWidth, spaceHeight,
                spaceWidth + gridWidth * 2.5f + 2 * margin,
                spaceHeight + gridHeight * (textArray.length)
                        + offset * (textArray.length - 1) + 2 * margin,
                Path.Direction.CW);

        paint.setColor(Color.parseColor(BGCOLOR));
        paint.setStyle(Paint.Style.FILL);
        cacheCanvas.drawPath(path, paint);

        for (int i = 0, len = textArray.length; i < len; i++) {

            float mLeft = spaceWidth + margin;
            float mTop = spaceHeight + margin + (gridHeight + offset)
                    * i;
            float mRight = mLeft + gridWidth;
            float mBottom = mTop + gridHeight;

            path.reset();
            path.addRect(mLeft, mTop, mRight, mBottom, Path.Direction.CW);
            paint.setColor(colorArray[i]);
            cacheCanvas.drawPath(path, paint);

            paint.setColor(Color.WHITE);
            cacheCanvas.drawText(textArray[i], mRight + 10,
                    mTop + 0.6f * gridHeight, paint);
        }

        invalidate();
    }
}
