/*
 * A bar that edits a TextareaView's text color and font size. show must run first: it fetches
 * config, binds the text area, stores the text area's current color under 300003, sizes and wires
 * the color icons, sets the seek bar from the text size and centers the bar. Clicking an icon
 * writes its color to config under the current c.p() value, recolors the text and moves the check
 * mark to that icon. Dragging the seek bar sets the text size to progress plus 10.
 */
package wkb.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import wkb.core.R;
import wkb.core.b;
import wkb.core.canvas.c;
import wkb.core.export.Config;
import wkb.core2.view.ColorIcon;
import wkb.core2.view.TextareaView;

public class ColorPicker extends LinearLayout {

    private Config config;
    private LinearLayout mEditableTabr;
    private LinearLayout mTbarColors;
    private SeekBar mSeekBar;
    private TextareaView mTextareaView;
    /**
     * Offset 10 maps progress 0 to size 10 and progress 20 to 30; it relies on mTextareaView,
     * which is set in show.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mTextareaView.setTextSize(seekBar.getProgress() + 10);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_colorpicker_, this, true);

        mEditableTabr = (LinearLayout) findViewById(R.id.editable_tabr);
        mEditableTabr.setBackgroundDrawable(b.INSTANCE.c().getDrawable(R.drawable.view_border_none));

        // 颜色栏消费掉所有触摸事件
        mTbarColors = (LinearLayout) findViewById(R.id.tbar_ft_colors);
        // Returning true swallows touches that reach the bar itself; child icons are dispatched to
        // first, so their clicks still work.
        mTbarColors.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.mSeekBar = (SeekBar) findViewById(R.id.editable_size);
    }

    /**
     * Every child must be a ColorIcon, or the cast throws. Each icon becomes a square whose side
     * is the height of R.drawable.empty, with a 20-pixel left margin; that bitmap is decoded only
     * to read its size and is then recycled.
     */
    private void colorsEventBind(ViewGroup editable_tabr) {
        int colorsCount = editable_tabr.getChildCount();
        Bitmap canvasSide = BitmapFactory.decodeResource(b.INSTANCE.c(), R.drawable.empty);
        final int widthAndHeight = canvasSide.getHeight();
        canvasSide.recycle();

        for (int i = 0; i < colorsCount; i++) {
            final ColorIcon colorIcon = (ColorIcon) editable_tabr.getChildAt(i);
            LayoutParams lp = new LayoutParams(widthAndHeight, widthAndHeight);
            lp.setMargins(20, 0, 0, 0);

            colorIcon.setLayoutParams(lp);

            // An icon starts checked only if its value equals the color stored under 300003, which
            // show has just set from the text area.
            if (colorIcon.getValue() == config.getPenColor(300003)) {
                colorIcon.setChecked(true);
            } else {
                colorIcon.setChecked(false);
            }

            colorIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    /* 改变当前Action的颜色值，并同步到文本框 */
                    config.setPenColor(c.p(), colorIcon.getValue());
                    mTextareaView.setTextColor(colorIcon.getValue());

                    // Unchecks every icon in mTbarColors, the same group show passed in, before
                    // checking the clicked one, so exactly one icon ends up checked.
                    int colorsCount = mTbarColors.getChildCount();
                    for (int k = 0; k < colorsCount; k++) {
                        ((ColorIcon) mTbarColors.getChildAt(k)).setChecked(false);
                    }

                    colorIcon.setChecked(true);
                }
            });
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show(TextareaView textarea) {
        config = b.INSTANCE.a();
        this.mTextareaView = textarea;

        /* Colors */
        config.setPenColor(300003, this.mTextareaView.getEditText().getCurrentTextColor());
        // Runs on every show, replacing each icon's layout params and click listener.
        colorsEventBind(mTbarColors);

        /*Font size*/
        mSeekBar.setProgress(wkb.core.utils.b.a(this.mTextareaView.getEditText().getTextSize()) - 10);
        // The progress is set before the listener is attached, so this setProgress does not resize
        // the text.
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);


        setVisibility(VISIBLE);


        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Before the first layout, getWidth returns 0 and the bar sits at the left edge;
        // afterwards it is centered, e.g. screen 1080 and width 400 give a margin of 540 - 200 =
        // 340.
        int mColorPickerWidth = getWidth();
        if (mColorPickerWidth == 0) {
            // 初始化时获取不到宽度
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin = (config.getScreenWidth() / 2 - mColorPickerWidth / 2);
        }

        layoutParams.topMargin = 0;
        this.setLayoutParams(layoutParams);

    }
}
