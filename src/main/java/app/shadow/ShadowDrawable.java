/*
 * Draws the same shape twice in one color, first through a paint carrying the shadow layer and
 * then plain on top, so the blurred shadow shows only around the edges. All sizes come from the
 * Builder and are fixed once built.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A filled card with a soft shadow around it: shape 1 is a rounded rectangle, any other shape an
 * oval. The shadow is drawn with a shadow layer, so the view needs a software layer.
 */
public class ShadowDrawable extends Drawable {

    private final int shape;
    private final int shadowRadius;
    private final int cornerRadius;
    private final int offsetX;
    private final int offsetY;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private ShadowDrawable(Builder builder) {
        shape = builder.shape;
        shadowRadius = builder.shadowRadius;
        cornerRadius = builder.cornerRadius;
        offsetX = builder.offsetX;
        offsetY = builder.offsetY;
        shadowPaint.setColor(builder.color);
        // A radius of 0, the Builder default, removes the shadow layer, so no shadow is drawn.
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, builder.shadowColor);
        fillPaint.setColor(builder.color);
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // Inset by the blur radius and shifted against the offset so the shadow stays inside the
        // bounds: bounds 0..200 with radius 10 and offsetY 4 give a shape at 6..186 vertically and
        // a shadow reaching 0..200.
        rect.inset(shadowRadius, shadowRadius);
        rect.offset(-offsetX, -offsetY);
        if (shape == 1) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        } else {
            canvas.drawOval(rect, shadowPaint);
            canvas.drawOval(rect, fillPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        shadowPaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the fill takes the filter; the shadow keeps its own color.
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        /**
         * Defaults: rounded rectangle, white fill, half-transparent black shadow, and zero radii
         * and offsets.
         */
        private int shape = 1;
        private int shadowRadius;
        private int cornerRadius;
        private int color = 0xffffffff;
        private int shadowColor = 0x80000000;
        private int offsetX;
        private int offsetY;

        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        public Builder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * Sets the one fill color, replacing any earlier one.
         */
        public Builder addColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        /**
         * Each build makes a new drawable with the Builder's current values.
         */
        public ShadowDrawable build() {
            return new ShadowDrawable(this);
        }
    }
}
