/*
 * A LinearLayout that inflates a layout holding one EditText and lets callers enter text inside a
 * rectangle. Callers set it up through one of the init overloads, then setDirtyRect sizes the
 * EditText to the rectangle. getStaticLayout lays the current text out at the rectangle's width,
 * or at the EditText's own width while the rectangle has zero width. The rectangle is state shared
 * by the sizing and layout methods. A text watcher resets the text colour to the configured pen
 * colour before each edit.
 */
package wkb.core2.view;

import com.lordanor.wkb.R;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.ViewHost;
import app.ViewIds;
import app.editbar.DisplayUtils;

import wkb.core2.export.Config;

public class TextareaView extends LinearLayout {

    private Config config;

    private Context mContext;
    private EditText mEditText;
    private StaticLayout mStaticLayout;
    /**
     * Starts as all zeros, so the width and height getters return the EditText's size until
     * setDirtyRect or init(String, int, float, RectF) gives the rectangle an extent.
     */
    private RectF mDirtyRect;

    public TextareaView(Context context) {
        this(context, null);
    }

    public TextareaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_textarea_, this, true);
        // Read once at construction; init and the text watcher take the pen colour from it.
        config = ViewHost.INSTANCE.getConfig();
        mEditText = findViewById(ViewIds.editable_text);
        mDirtyRect = new RectF(0, 0, 0, 0);
    }


    public EditText getEditText() {
        return mEditText;
    }


    public StaticLayout getStaticLayout() {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(mEditText.getCurrentTextColor());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(mEditText.getTextSize());
        // A new layout is built on every call and kept in mStaticLayout, with a line spacing
        // multiplier of 1.0, no extra spacing and no font padding; for a rectangle from left 100
        // to right 400 the wrap width is 300.
        mStaticLayout = new StaticLayout(mEditText.getText(),
                textPaint,
                getStaticLayoutWidth(),
                Layout.Alignment.ALIGN_NORMAL,
                1.0F, 0.0F, false);
        return mStaticLayout;
    }

    // Falls back to the edit text's own size while the dirty rect is empty
    public int getStaticLayoutHeight() {
        if (mDirtyRect.bottom - mDirtyRect.top == 0) {
            return mEditText.getHeight();
        }
        // The cast truncates, so top 10.0 and bottom 55.7 give a height of 45.
        return (int) (mDirtyRect.bottom - mDirtyRect.top);
    }

    public int getStaticLayoutWidth() {
        if (mDirtyRect.right - mDirtyRect.left == 0) {
            return mEditText.getWidth();
        }
        return (int) (mDirtyRect.right - mDirtyRect.left);
    }

    public String getValue() {
        return mEditText.getText().toString();
    }

    public void init() {
        mEditText.setTextColor(config.getPenColor(300003));
        mEditText.addTextChangedListener(textWatcher);
    }

    public void init(EditText editText) {
        mEditText.setTextColor(config.getPenColor(300003));
        // The source's pixel text size goes through DisplayUtils.pxToSp, and the result is applied
        // in sp units.
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.pxToSp(editText.getTextSize()));
        mEditText.setText(editText.getText().toString());
        mEditText.setLayoutParams(editText.getLayoutParams());
        mEditText.addTextChangedListener(textWatcher);
    }

    public void init(String str, int textColor, float textSize, RectF dirtyRect) {
        mEditText.setText(str);
        mEditText.setTextColor(textColor);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Keeps the caller's RectF object itself, so a later setDirtyRect writes into it; the
        // EditText's layout params are left unchanged here.
        mDirtyRect = dirtyRect;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before every text change, so the pen colour is reapplied even after
            // setTextColor has set another colour.
            mEditText.setTextColor(config.getPenColor(300003));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void setDirtyRect(float left, float top, float right, float bottom) {
        mDirtyRect.set(left, top, right, bottom);
        ViewGroup.LayoutParams params = mEditText.getLayoutParams();
        // Width and height are truncated to whole pixels, while mDirtyRect keeps the exact float
        // edges.
        params.width = (int) (right - left);
        params.height = (int) (bottom - top);
        mEditText.setLayoutParams(params);
    }


    public void setText(String str) {
        mEditText.setText(str);
    }

    public void setTextColor(int textColor) {
        mEditText.setTextColor(textColor);
    }

    public void setTextPxSize(float textPxSize) {
        // Pixel units, unlike setTextSize, which uses sp.
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPxSize);
    }

    public void setTextSize(float textSize) {
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

}
