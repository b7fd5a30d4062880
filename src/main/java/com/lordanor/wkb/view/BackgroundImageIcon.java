/*
 * Icon tile that builds its state from XML attributes: a checked border on the whole layout, an
 * optional background drawable, a source drawable with its resource id, and an integer value. The
 * background drawable is stored both on the inner image view and in that view's tag, and
 * getBackgroundId reads it back from the tag. As an UploadNoticeListener, the tile shows the red
 * dot when the notice count is positive.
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
import com.lordanor.wkb.util.BitmapUtils2;

/**
 * Toolbar icon with a background image, a red notice dot and a checked border. Attributes come
 * from R.styleable.Attrs.
 */
public class BackgroundImageIcon extends RelativeLayout implements UploadNoticeListener {
    private ImageView mImageView;
    private ImageView mRedPointView;

    private boolean isChecked = false;
    private boolean isDisabled = false;

    private Drawable mDrawable;
    private int resid;
    private int value;

    public BackgroundImageIcon(Context context) {
        this(context, null);
    }

    public BackgroundImageIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_tbar_bgicons_, this, true);

        mImageView = (ImageView) findViewById(R.id.imageicon_icon);
        mRedPointView = (ImageView) findViewById(R.id.imageicon_icon_point);

        // The attributes are read once here; a.recycle at the end must stay after the last read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Attrs);
        boolean selected = a.getBoolean(R.styleable.Attrs_itemChecked, false);
        // Sets the starting border from itemChecked, which defaults to false.
        setChecked(selected);
        Drawable bgid = a.getDrawable(R.styleable.Attrs_iconBackground);
        if (bgid != null) {
            mImageView.setBackgroundDrawable(bgid);
            // The drawable is also kept as a tag because getBackgroundId reads it back from there.
            // It stays null until iconBackground or setBackgroundId supplies one.
            mImageView.setTag(R.id.tag_imageicon_drawable, bgid);
        }
        // Callers can read this value later through getValue; it is 0 when itemValue is absent.
        value = a.getInteger(R.styleable.Attrs_itemValue, 0);
        bgid = a.getDrawable(R.styleable.Attrs_iconSrc);
        if (bgid != null) {
            mDrawable = bgid;
            // resid stays 0 when iconSrc is absent.
            resid = getResidFromURI(a.getString(R.styleable.Attrs_iconSrc));
        }
        a.recycle();
    }

    /**
     * For a drawable attribute the string is its file path, so "res/drawable/pen.png" gives "pen"
     * and the nine-patch "res/drawable/frame.9.png" gives "frame". It must hold a dot after the
     * last slash, or substring throws.
     */
    private int getResidFromURI(String url) {
        int slash = url.lastIndexOf("/");
        String fileNameWithoutSuffix = url.substring(slash + 1, url.indexOf(".", slash));
        return BitmapUtils2.getResourceIdByName(fileNameWithoutSuffix);
    }

    private void hideRedPoint() {
        mRedPointView.setVisibility(INVISIBLE);
    }

    private void showRedPoint() {
        mRedPointView.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE hides the dot but keeps its space in the layout.
     */
    private void showRedPoint(boolean show) {
        mRedPointView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @Override
    public int classHashCode() {
        // The hash comes from a fixed string and not from getClass(), so renaming this class does
        // not change it.
        return "com.lordanor.wkb.view.ImageIcon".hashCode();
    }

    public Drawable getBackgroundId() {
        // Returns null until a background is supplied through iconBackground or setBackgroundId.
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
     * Keeps the view background and the tag together so that getBackgroundId returns what was set
     * here.
     */
    public void setBackgroundId(Drawable resid) {
        mImageView.setBackgroundDrawable(resid);
        mImageView.setTag(R.id.tag_imageicon_drawable, resid);
    }

    /**
     * The border is the background of the whole layout, not of the inner image, so the icon image
     * stays as it is.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        if (this.isChecked) {
            this.setBackgroundDrawable(BaseApplication.resources().getDrawable(R.drawable.theme1_bgicon_border));
        } else {
            this.setBackgroundDrawable(BaseApplication.resources().getDrawable(R.drawable.theme1_icon_border_none));
        }
    }

    /**
     * Only the flag and the icon's alpha change (0.3 when disabled, 1 when enabled); callers check
     * isDisabled to decide what to do.
     */
    public void setDisabled(boolean isDisabled) {
        if (isDisabled) {
            this.isDisabled = true;
            mImageView.setAlpha(0.3f);
        } else {
            this.isDisabled = false;
            mImageView.setAlpha(1f);
        }
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public void showUploadNotice(int number) {
        // A count of 0 or less hides the dot; any positive count shows it.
        showRedPoint(number > 0);
    }
}
