/*
 * Paints timeline elements onto a caller's canvas: playhead, cut points, selected ranges with
 * handles, trim ranges, and plain bitmaps or text. Paints and both icon bitmaps are made once in
 * the constructor, and one Matrix serves every bitmap draw, each call resetting it with setScale
 * before translating. setWidth supplies the width drawTrimRange clamps against.
 */
package com.lordanor.wkb.videoedit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ScreenUtils2;

public class TimelineDrawer {
    private Matrix matrix;
    private Paint bitmapPaint;
    private Paint rangeFillPaint;
    private Paint rangeBorderPaint;
    private Paint labelPaint;
    private Paint labelTextPaint;
    private Paint pointerPaint;
    private Paint textPaint;
    private Paint cutLinePaint;
    private Paint rangeBackgroundPaint;
    private Bitmap cutBitmap;
    private Bitmap trimBitmap;
    private int width;

    public TimelineDrawer() {
        pointerPaint = DrawUtils.createPaint(Color.WHITE, ScreenUtils2.dpToPx(2), Paint.Style.FILL);
        textPaint = DrawUtils.createPaint(Color.LTGRAY, ScreenUtils2.dpToPx(1), Paint.Style.FILL);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        cutBitmap = BitmapFactory.decodeResource(BaseApplication.resources(), R.drawable.cutpoint, options);
        cutLinePaint = DrawUtils.createPaint(Color.BLACK, ScreenUtils2.dpToPx(2), Paint.Style.FILL);
        rangeFillPaint = DrawUtils.createPaint(Color.parseColor("#f8ca46"), 0, Paint.Style.FILL);
        rangeBorderPaint = DrawUtils.createPaint(Color.BLACK, ScreenUtils2.dpToPx(2), Paint.Style.FILL);
        labelPaint = DrawUtils.createPaint(Color.parseColor("#99000000"), 0, Paint.Style.FILL);
        labelTextPaint = DrawUtils.createPaint(Color.parseColor("#dddddd"), ScreenUtils2.dpToPx(2), Paint.Style.FILL);

        rangeBackgroundPaint = DrawUtils.createPaint(Color.parseColor("#bbcc0000"), 0, Paint.Style.FILL);

        trimBitmap = BitmapFactory.decodeResource(BaseApplication.resources(), R.drawable.weike_trim_white, options);

        matrix = new Matrix();
        bitmapPaint = DrawUtils.createPaint(Color.WHITE, 0, Paint.Style.FILL);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void drawPlayhead(Canvas canvas, float x, float y1, float y2) {
        // Extends the line a sixth of the span past both ends: y1 0 and y2 60 draw from -10 to 70.
        float f = (y2 - y1) / 6f;
        canvas.drawLine(x, y1 - f, x, y2 + f, pointerPaint);
    }

    public void drawTrimRange(Canvas canvas, float left, float top, float right, float bottom, String text) {
        float h = bottom - top;

        // Pulls edges far outside the view back to 200 px left of it and 100 px right of it, so
        // very long ranges still give a rectangle of limited size.
        if (left < -200) {
            left = -200;
        }
        if (right > width + 100) {
            right = width + 100f;
        }

        // Radius pairs run clockwise from top-left, so only the left corners are rounded.
        float[] corners = new float[]{2, 2, 0, 0, 0, 0, 2, 2};

        Path p = new Path();
        p.addRoundRect(new RectF(left, top, right, bottom), corners, Path.Direction.CW);
        canvas.drawPath(p, rangeBackgroundPaint);

        // The icon is a square of side h/2.5, drawn with its label only when the range is at least
        // three icons wide: h 50 gives a 20 px icon needing 60 px.
        float ihw = h / 2.5f;
        if (right - left >= ihw * 3) {
            float ix = left + h / 8f;
            float iy = top;
            float iw = trimBitmap.getWidth();
            float ih = trimBitmap.getHeight();
            matrix.setScale(ihw / iw, ihw / ih);
            matrix.postTranslate(ix, iy);
            canvas.drawBitmap(trimBitmap, matrix, rangeBackgroundPaint);
            canvas.drawText(text, ix + ihw, top + (h / 10f) + ihw / 2, labelTextPaint);
        }
    }

    public void drawBitmapAt(Canvas canvas, Bitmap bitmap, float scaleX, float scaleY, float translateX, float translateY) {
        // Scaling about the origin before translating makes translateX/Y the bitmap's top-left.
        matrix.setScale(scaleX, scaleY, 0, 0);
        matrix.postTranslate(translateX, translateY);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    }

    public void drawText(Canvas canvas, String text, float x, float y) {
        canvas.drawText(text, x, y, textPaint);
    }

    public void drawCutPoint(Canvas canvas, float x, float y1, float y2) {
        float h = y2 - y1;
        // The line runs 6 px past both ends; the icon is stretched to 2h/3 wide, centred on x, and
        // exactly the row height.
        canvas.drawLine(x, y1 - 6, x, y2 + 6, cutLinePaint);
        float ix1 = x - h / 3;
        float ix2 = x + h / 3;
        float iy1 = y1;
        float iy2 = y2;
        float iw = cutBitmap.getWidth();
        float ih = cutBitmap.getHeight();
        matrix.setScale((ix2 - ix1) / iw, (iy2 - iy1) / ih);
        matrix.postTranslate(ix1, iy1);
        canvas.drawBitmap(cutBitmap, matrix, cutLinePaint);
    }

    public void drawRange(Canvas canvas, float left, float top, float right, float bottom, String text) {
        // Handles h/3 wide sit outside both edges, stand h/12 above and below the row and round
        // their outer corners by h/16; strips along top and bottom join them. For h 48: 16 px
        // handles, 4 px overhang, 3 px radius. Int casts put edges on whole pixels.
        float h = bottom - top;

        float rw = h / 16;
        float markWidth = h / 3;
        float paddingY = h / 12;
        float[] corners = new float[]{rw, rw, 0, 0, 0, 0, rw, rw};

        Path p = new Path();
        float outerTop = (int) (top - paddingY);
        float outerBottom = (int) (paddingY + bottom);
        // Each handle reaches 4 px into the range while the strips start 3 px inside, so the
        // pieces overlap instead of leaving a seam.
        p.addRoundRect(new RectF((int) (left - markWidth), outerTop, (int) (left + 4), outerBottom), corners, Path.Direction.CW);
        canvas.drawPath(p, rangeFillPaint);

        corners = new float[]{0, 0, rw, rw, rw, rw, 0, 0};
        p.reset();
        p.addRoundRect(new RectF((int) (right - 4), outerTop, (int) (right + markWidth), outerBottom), corners, Path.Direction.CW);
        canvas.drawPath(p, rangeFillPaint);

        float innerLeft = (int) (left + 3);
        float innerRight = (int) (right - 3);
        p.reset();
        p.addRect(innerLeft, outerTop, innerRight, (int) top, Path.Direction.CW);
        canvas.drawPath(p, rangeFillPaint);

        p.reset();
        p.addRect(innerLeft, (int) bottom, innerRight, outerBottom, Path.Direction.CW);
        canvas.drawPath(p, rangeFillPaint);

        // Grip lines sit h/6 outside each edge and cover the middle half of the row height.
        float sCut1 = h / 6f;
        float xCutLeft = left - sCut1;
        float xCutRight = right + sCut1;
        float yCut = h / 4f;
        canvas.drawLine(xCutLeft, top + yCut, xCutLeft, bottom - yCut, rangeBorderPaint);
        canvas.drawLine(xCutRight, top + yCut, xCutRight, bottom - yCut, rangeBorderPaint);

        float lx = left + markWidth * 0.66f + 4;
        float ly = top + markWidth * 0.66f;
        float lx2 = lx + h / 2;
        // The label needs a range at least as wide as it is tall; the stroke is set to markWidth
        // each time so the thick line backs the text.
        if (right - left >= h) {
            labelPaint.setStrokeWidth(markWidth);
            canvas.drawLine(lx, ly, lx2, ly, labelPaint);
            canvas.drawText(text, lx - 4, ly + 8, labelTextPaint);
        }
    }
}
