/*
 * Toolbar icon that combines an image, an optional red notification dot and a checked border. The
 * constructor inflates view_tbar_icons_, sizes the base layout from the XML attributes, applies
 * the checked state, and records the background and icon so callers can read them back through
 * getBackgroundId, getDrawablex and getResid. The checked and disabled flags are stored next to
 * the visual change each one makes. showUploadNotice, from the upload-notice interfaces, drives
 * the red dot.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.interf.UploadNoticeListener;
import com.lordanor.wkb.interf.UploadNoticeView;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.ScreenUtils2;

/**
 * Toolbar icon. iconSizeDp sets the square size in dp (default 20), iconMargin an equal margin in
 * dp on all sides, itemChecked the checked border, iconBackground the image background, itemValue
 * an integer value, iconSrc the icon.
 */
public class ImageIcon extends RelativeLayout implements UploadNoticeListener, UploadNoticeView {
    private ImageView mImageView;
    /**
     * Resource id derived from the iconSrc file name; 0 when no icon attribute was given.
     */
    private int resid;
    private Drawable mDrawable;
    private int value;
    private boolean isChecked = false;
    private boolean isDisabled = false;
    private ImageView mRedPointView;

    public ImageIcon(Context context) {
        this(context, null);
    }

    public ImageIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_tbar_icons_, this, true);
        mImageView = (ImageView) findViewById(R.id.imageicon_icon);
        mRedPointView = (ImageView) findViewById(R.id.imageicon_icon_point);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Attrs);
        // Size and margin are read as plain integers rather than dimensions, then converted
        // through ScreenUtils2.dipToPx.
        int size = ta.getInteger(R.styleable.Attrs_iconSizeDp, 20);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.imageicon_base);
        LayoutParams layoutParams = new LayoutParams((int) ScreenUtils2.dipToPx(size), (int) ScreenUtils2.dipToPx(size));
        int margin = (int) ScreenUtils2.dipToPx(ta.getInteger(R.styleable.Attrs_iconMargin, 0));
        layoutParams.setMargins(margin, margin, margin, margin);
        relativeLayout.setLayoutParams(layoutParams);
        boolean checked = ta.getBoolean(R.styleable.Attrs_itemChecked, false);
        // Sets the border on this layout itself, not on the image view, so the border surrounds
        // the whole icon.
        setChecked(checked);
        Drawable background = ta.getDrawable(R.styleable.Attrs_iconBackground);
        if (background != null) {
            mImageView.setBackgroundDrawable(background);
            // Kept as a tag so getBackgroundId returns exactly this drawable, or null when none
            // was ever set.
            mImageView.setTag(R.id.tag_imageicon_drawable, background);
        }
        value = ta.getInteger(R.styleable.Attrs_itemValue, 0);
        Drawable drawable = ta.getDrawable(R.styleable.Attrs_iconSrc);
        if (drawable != null) {
            mDrawable = drawable;
            // resid stays 0 when iconSrc is absent.
            resid = getResidFromURI(ta.getString(R.styleable.Attrs_iconSrc));
        }
        ta.recycle();
    }

    /**
     * Takes the file name between the last slash and the first dot after it, e.g.
     * "res/drawable/pen.png" gives "pen" and the nine-patch "res/drawable/frame.9.png" gives
     * "frame". A path with no dot after the last slash throws.
     */
    private int getResidFromURI(String uri) {
        int slash = uri.lastIndexOf("/");
        String name = uri.substring(slash + 1, uri.indexOf(".", slash));
        return BitmapUtils2.getResourceIdByName(name);
    }

    private void hideRedPoint() {
        mRedPointView.setVisibility(INVISIBLE);
    }

    private void showRedPoint() {
        mRedPointView.setVisibility(VISIBLE);
    }

    private void showRedPoint(boolean show) {
        mRedPointView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Hash of a fixed string, so it is the same for every instance and every run, because
     * String.hashCode depends only on the characters.
     */
    @Override
    public int classHashCode() {
        return "com.lordanor.wkb.view.ImageIcon".hashCode();
    }

    public Drawable getBackgroundId() {
        return (Drawable) mImageView.getTag(R.id.tag_imageicon_drawable);
    }

    public Drawable getDrawablex() {
        return mDrawable;
    }

    public int getResid() {
        return resid;
    }

    public int getValue() {
        return value;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    /**
     * Updates the tag together with the background so getBackgroundId reflects this call.
     */
    public void setBackgroundId(Drawable drawable) {
        mImageView.setBackgroundDrawable(drawable);
        mImageView.setTag(R.id.tag_imageicon_drawable, drawable);
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
        setBackgroundDrawable(isChecked ?
                BaseApplication.resources().getDrawable(R.drawable.theme1_icon_border) :
                BaseApplication.resources().getDrawable(R.drawable.theme1_icon_border_none));
    }

    public void setDisabled(boolean isDisabled) {
        if (isDisabled) {
            this.isDisabled = true;
            // Only the image is dimmed. The border and red dot keep full opacity, and touch
            // handling is not changed here.
            mImageView.setAlpha(0.3f);
        } else {
            this.isDisabled = false;
            mImageView.setAlpha(1.0f);
        }
    }

    /**
     * Only stored; nothing on screen changes.
     */
    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public void showUploadNotice(int count) {
        // Passes no layout override, so the dot keeps its current position.
        showUploadNotice(count, null);
    }

    public void showUploadNotice(int count, final LayoutParams relativeLayoutlp) {
        // Zero or negative counts hide the dot; INVISIBLE keeps the dot's space.
        showRedPoint(count > 0);
        if (null != relativeLayoutlp) {
            // Applied through post, so the position change happens after this call returns and
            // after the visibility change above.
            mRedPointView.post(new Runnable() {
                @Override
                public void run() {
                    mRedPointView.setLayoutParams(relativeLayoutlp);
                }
            });
        }
    }
}
