/*
 * Popup for editing a TextareaView's text: a row of ColorIcon swatches sets the text color and a
 * SeekBar sets the text size. show() must come before any interaction, because it supplies the
 * config and the text view the listeners use. It seeds the config's pen color for code 300003 from
 * the text's current color, rebinds the swatches and sets the slider. It then posts a
 * DisplayRunnable that places the popup near the text once measured.
 */
package wkb.core2.view;

import com.lordanor.wkb.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.DrawableIds;
import app.ViewHost;
import app.ViewIds;
import app.core.BoardController;
import app.editbar.DisplayUtils;

import wkb.core2.export.Config;
import wkb.core2.export.Wkb;

public class ColorPicker extends LinearLayout {

	private Config config;

	private TextareaView mTextareaView;

	private LinearLayout mEditableTabr, mTbarColors;

	private SeekBar mSeekBar;

	public ColorPicker(Context context) {
		this(context, null);
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.view_colorpicker_, this, true);

		mEditableTabr = (LinearLayout) findViewById(ViewIds.editable_tabr);
		mEditableTabr.setBackgroundDrawable(ViewHost.INSTANCE.getResources2().getDrawable(DrawableIds.view_border_none));

		mTbarColors = (LinearLayout) findViewById(ViewIds.tbar_ft_colors);
		// Returning true consumes touches that land on the row but not on a swatch, so they do not
		// reach views beneath; swatches still get their own clicks first.
		mTbarColors.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		mSeekBar = (SeekBar) findViewById(ViewIds.editable_size);
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

	    @Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	    @Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

	    @Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
	    	 // The slider is offset by 10: progress 0 gives size 10 and progress 14 gives 24.
	    	 mTextareaView.setTextSize(seekBar.getProgress() + 10);
		}

	};

	@SuppressWarnings("deprecation")
	private void colorsEventBind(ViewGroup ViewGroup) {

		int childCount = ViewGroup.getChildCount();
		int tbarIconHeight = (int) DisplayUtils.dpToPx(20f);

		for (int i = 0; i < childCount; i++) {
			// Every child of the row must be a ColorIcon.
			final ColorIcon colorIcon = (ColorIcon) ViewGroup.getChildAt(i);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tbarIconHeight, tbarIconHeight);
			// The margin is in pixels, while the square side is 20dp converted to pixels.
			layoutParams.setMargins(10, 0, 0, 0);
			colorIcon.setLayoutParams(layoutParams);
			
			// show() just stored the text's color under 300003, so this checks the swatch matching
			// the current text color.
			if (colorIcon.getValue() == config.getPenColor(300003)) {
				colorIcon.setChecked(true);
			} else {
				colorIcon.setChecked(false);
			}

			// Each show() binds a new listener, replacing the previous one.
			colorIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					ColorIcon clickIcon = (ColorIcon) v;
					// The color is stored under the current action type, which may differ from the
					// 300003 slot read above.
					config.setPenColor(BoardController.getInstance().getActionType(), clickIcon.getValue());

					mTextareaView.setTextColor(clickIcon.getValue());

					int childCount = mTbarColors.getChildCount();
					// Unchecking all swatches before checking the clicked one keeps exactly one
					// checked.
					for (int i = 0; i < childCount; i++) {
						ColorIcon ci = (ColorIcon) mTbarColors.getChildAt(i);
						ci.setChecked(false);
					}
					clickIcon.setChecked(true);
				}
			});
		}
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void show(float x, float y, TextareaView textareaView) {
		this.config = ViewHost.INSTANCE.getConfig();
		mTextareaView = textareaView;
		config.setPenColor(300003, mTextareaView.getEditText().getCurrentTextColor());
		colorsEventBind(mTbarColors);
		// The inverse of the +10 in seekBarListener: a 24dp text size sets progress 14.
		mSeekBar.setProgress((int) DisplayUtils.pxToDp(textareaView.getEditText().getTextSize()) - 10);
		mSeekBar.setOnSeekBarChangeListener(seekBarListener);
		
		// Posting defers placement until the text view's message queue runs it, after the current
		// work.
		textareaView.post(new DisplayRunnable(this, textareaView, x, y));
	}

	class DisplayRunnable implements Runnable {

		private float x, y;
		private View colorPicker;
		private TextareaView areaView;

		public DisplayRunnable(View colorPicker, TextareaView areaView, float x, float y) {
			this.colorPicker = colorPicker;
			this.areaView = areaView;
			this.x = x;
			this.y = y;
		}

		@Override
		public void run() {

			// measure(0, 0) passes UNSPECIFIED specs, giving each view its natural size regardless
			// of its parent.
			areaView.measure(0, 0);
			colorPicker.measure(0, 0);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			int colorPickerW = colorPicker.getMeasuredWidth();
			int colorPickerH = colorPicker.getMeasuredHeight();
			int textViewH = areaView.getStaticLayoutHeight();

			int screenWidth = Wkb.getCanvasContainerWidth();
			Wkb.getCanvasContainerHeight();

			// keep the picker inside the container horizontally; place it below the text when there is no room above
			int baseX = screenWidth - colorPickerW > x ? (int) x : screenWidth - colorPickerW;
			int baseY = y - colorPickerH < colorPickerH ? (int) (y + textViewH) : (int) (y - colorPickerH);

			lp.leftMargin = baseX;
			lp.topMargin = baseY;

			colorPicker.setLayoutParams(lp);
			colorPicker.setVisibility(View.VISIBLE);
		}
	}
}
