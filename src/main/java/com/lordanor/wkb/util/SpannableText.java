/*
 * Builds styled text as a chain of segments in one SpannableStringBuilder. newBuilder starts a
 * SpanBuilder holding the first segment, and setter calls record styles for the current segment.
 * append applies those styles to the current segment and makes its argument the next one. build
 * applies the last segment and returns the builder. applySpans resets each style after applying
 * it, so styles never carry over from one segment to the next.
 */
package com.lordanor.wkb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

/**
 * 富文本
 */
public class SpannableText {

    /**
     * The text given here is only stored as the pending segment; it is not added to the builder
     * until append or build runs.
     */
    public static SpanBuilder newBuilder(@NonNull CharSequence text) {
        return new SpanBuilder(text);
    }

    /**
     * 通过Builder 模式实现链式设置
     */
    public static class SpanBuilder {

        /**
         * Each boolean flag here adds one span to the pending segment and is cleared by applySpans
         * once applied.
         */
        private boolean strikethrough;
        private boolean underline;

        private boolean superscript;//上标

        private boolean subscript;//下标

        private boolean bold;//加粗

        private boolean italic;//斜体

        private boolean boldItalic;//加粗斜体

        /**
         * A value equal to noColor means unset, so a request for exactly that color value adds no
         * span.
         */
        @ColorInt
        private int foregroundColor;//前景色

        @ColorInt
        private int backgroundColor;//背景色

        //缩进
        private boolean leadingMargin;
        /**
         * First-line and remaining-line indents, in pixels, passed to LeadingMarginSpan.Standard
         * when leadingMargin is true.
         */
        private int leadingFirstIndent;
        private int leadingRestIndent;

        //引用线
        @ColorInt
        private int quoteColor;

        //列表符号
        private boolean hasBullet;
        /**
         * Gap width and color passed to BulletSpan when hasBullet is true.
         */
        private int bulletGapWidth;
        private int bulletColor;

        /**
         * -1 means unset; any other value, including 0, creates a RelativeSizeSpan.
         */
        private float relativeSize;

        private float scaleX;//水平缩放比例

        private String fontFamily;//字体

        private Layout.Alignment alignment;//对齐方式

        private boolean hasBitmap;
        /**
         * Needed by the ImageSpan constructors for a bitmap, a Uri or a resource id; the Drawable
         * case does not use it.
         */
        private Context context;//通过context获取drawable,存在内存泄露的可能性,注意内存问题
        private Bitmap bitmap;

        private boolean hasDrawable;
        private Drawable drawable;

        private boolean hasDrawableUri;
        private Uri drawableUri;

        private boolean hasDrawableResId;
        @DrawableRes
        private int drawableResId;

        /**
         * Attached as-is. Setting the same span object on this builder for a later segment moves
         * it there, because setSpan on an already attached span only changes its range.
         */
        private ClickableSpan clickSpan;

        private String url;

        private boolean hasBlur;
        private float blurRadius;
        private BlurMaskFilter.Blur blurStyle;

        //span的部分边界是否包括
        private int spanFlags;

        // 无色值
        private int noColor = 0x12000000;

        /**
         * The pending segment; it is appended to builder only when applySpans runs.
         */
        private CharSequence text;

        /**
         * Collects every applied segment; build returns this same object, not a copy made here.
         */
        private SpannableStringBuilder builder;

        private SpanBuilder(@NonNull CharSequence text) {
            this.text = text;
            // By default, spans do not grow when text is inserted at their edges; applySpans
            // restores this after every segment.
            this.spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            // These match the unset markers that applySpans compares against.
            foregroundColor = backgroundColor = quoteColor = noColor;
            relativeSize = scaleX = -1.0f;
            builder = new SpannableStringBuilder();
        }

        /**
         * 应用所有的Span
         */
        private void applySpans() {
            // start and end bound only the text just appended. For example, after "Hello" (5
            // chars), appending " world" gives start 5 and end 11.
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            if (foregroundColor != noColor) {
                //设置前景色
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, spanFlags);
                foregroundColor = noColor;
            }
            if (backgroundColor != noColor) {
                //设置背景色
                builder.setSpan(new BackgroundColorSpan(backgroundColor), start, end, spanFlags);
                backgroundColor = noColor;
            }
            if (leadingMargin) {
                //设置缩进
                builder.setSpan(new LeadingMarginSpan.Standard(leadingFirstIndent, leadingRestIndent), start, end, spanFlags);
                leadingMargin = false;
            }
            if (quoteColor != noColor) {
                //设置引用线
                builder.setSpan(new QuoteSpan(quoteColor), start, end, 0);
                quoteColor = noColor;
            }
            if (hasBullet) {
                //设置列表符号
                builder.setSpan(new BulletSpan(bulletGapWidth, bulletColor), start, end, 0);
                hasBullet = false;
            }
            if (relativeSize != -1.0f) {
                //设置相对字体大小比例
                builder.setSpan(new RelativeSizeSpan(relativeSize), start, end, spanFlags);
                relativeSize = -1.0f;
            }
            if (scaleX != -1.0f) {
                //水平缩放比例
                builder.setSpan(new ScaleXSpan(scaleX), start, end, spanFlags);
                scaleX = -1.0f;
            }
            if (strikethrough) {
                builder.setSpan(new StrikethroughSpan(), start, end, spanFlags);
                strikethrough = false;
            }
            if (underline) {
                builder.setSpan(new UnderlineSpan(), start, end, spanFlags);
                underline = false;
            }
            if (superscript) {
                builder.setSpan(new SuperscriptSpan(), start, end, spanFlags);
                superscript = false;
            }
            if (subscript) {
                builder.setSpan(new SubscriptSpan(), start, end, spanFlags);
                subscript = false;
            }
            // bold, italic and boldItalic are separate flags, so enabling both bold and italic
            // adds two StyleSpans.
            if (bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, spanFlags);
                bold = false;
            }
            if (italic) {
                builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, spanFlags);
                italic = false;
            }
            if (boldItalic) {
                builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, spanFlags);
                boldItalic = false;
            }
            if (fontFamily != null) {
                builder.setSpan(new TypefaceSpan(fontFamily), start, end, spanFlags);
                fontFamily = null;
            }
            if (alignment != null) {
                builder.setSpan(new AlignmentSpan.Standard(alignment), start, end, spanFlags);
                alignment = null;
            }
            // A segment gets at most one image span, chosen in priority order: bitmap, then
            // drawable, then Uri, then resource id. Lower-priority flags that were also set stay
            // set and are used by the next segment.
            if (hasBitmap || hasDrawable || hasDrawableUri || hasDrawableResId) {
                ImageSpan imageSpan = null;
                if (hasBitmap) {
                    imageSpan = new ImageSpan(context, bitmap);
                    bitmap = null;
                    hasBitmap = false;
                } else if (hasDrawable) {
                    imageSpan = new ImageSpan(drawable);
                    drawable = null;
                    hasDrawable = false;
                } else if (hasDrawableUri) {
                    imageSpan = new ImageSpan(context, drawableUri);
                    drawableUri = null;
                    hasDrawableUri = false;
                } else {
                    imageSpan = new ImageSpan(context, drawableResId);
                    drawableResId = 0;
                    hasDrawableResId = false;
                }
                // An ImageSpan replaces the characters it covers when drawn, so the segment text
                // only decides how many characters the image takes up.
                builder.setSpan(imageSpan, start, end, spanFlags);
            }
            if (clickSpan != null) {
                //可点击
                builder.setSpan(clickSpan, start, end, spanFlags);
                clickSpan = null;
            }
            if (url != null) {
                //打开系统默认的浏览器打开url
                builder.setSpan(new URLSpan(url), start, end, spanFlags);
                url = null;
            }
            if (hasBlur) {
                builder.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)), start, end, spanFlags);
                hasBlur = false;
            }
            // Reset here so a custom flag value applies to one segment only.
            spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }

        /**
         * Call this once, at the end: applySpans appends the pending text every time it runs, so a
         * second build would add the last segment again.
         */
        public SpannableStringBuilder build() {
            applySpans();
            return builder;
        }

        /**
         * Multiplies the current text size for the pending segment; for example, 1.5f draws it 50%
         * larger. -1 is treated as unset.
         */
        public SpanBuilder setRelativeSize(float size) {
            this.relativeSize = size;
            return this;
        }

        /**
         * Applies to the pending segment only, and is reset once that segment is applied.
         */
        public SpanBuilder setForegroundColor(@ColorInt int color) {
            this.foregroundColor = color;
            return this;
        }

        public SpanBuilder append(@NonNull CharSequence text) {
            // Order matters: styles set before append apply to the earlier text. For example,
            // newBuilder("a").setForegroundColor(c).append("b").build() colors only "a".
            applySpans();
            this.text = text;
            return this;
        }

    }

}
