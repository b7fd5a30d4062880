/*
 * Builds a watermark settings panel in code and reports the user's edits to a
 * SettingsChangeListener. The panel holds a text box with a confirm button, a two-row color
 * palette, and sliders for font size, transparency and angle. The constructor only creates the
 * outer containers and posts the widget building to run later, so the setters that look up the
 * text box or a slider by tag work only after that posted task has run. The palette bitmap is
 * drawn in a further posted task, which also sets the default color and tells the listener. The
 * listener is called without null checks, so it must be set before those tasks run. Current values
 * live in the wm fields and are returned by the getters.
 */
package com.lordanor.wkb.setting.watermark2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils2;

import net.calritix.button.CustomButton;

public class SettingsView extends AnimatorView {
	private LinearLayout baseView;
	private LinearLayout textSettings;

	private OnColorChangeListener onColorChangeListener;
	private int baseWidth;
	private ImageView palette;
	private EditText editText;
	private CustomButton editDone;

	private int wmFontSize, wmTrans, wmAngle, wmColor;
	private SettingsChangeListener settingsChangeListener;
	private String wmText;

	/**
	 * Shared by all three sliders and routed by each slider's tag. Only user drags are reported;
	 * programmatic setProgress calls from the setters arrive with fromUser false, so they change
	 * the slider without calling the listener.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				switch (((String) seekBar.getTag())) {
					case  "fontsize":
						// The font-size slider runs 0..120, so the reported size is 18..138. For
						// example, progress 18 gives size 36, the value reset() uses.
						wmFontSize = progress + 18;
						settingsChangeListener.onFontsizeChange(wmFontSize);
						break;
					case  "trans":
						wmTrans = progress;
						settingsChangeListener.onTransChange(wmTrans);
						break;
					case  "angle":
						wmAngle = progress;
						settingsChangeListener.onAngleChange(wmAngle);
						break;
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};


	public SettingsView(Context context) {
		this(context, null);
	}

	public SettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The fixed panel width in pixels, used for the labels and the palette and split into
		// equal palette columns.
		baseWidth = ScreenUtils2.dpToPx(150);
		initView();
	}

	/**
	 * If the box has focus, removing its focusability takes the focus away. That runs the focus
	 * listener, which saves the text and reports it.
	 */
	private void cleaFocus() {
		editText.setFocusable(false);
		editDone.setVisibility(GONE);
	}

	/**
	 * Added to baseView rather than textSettings, so the angle slider stays visible when
	 * editPicture() hides the text controls.
	 */
	private void initAngle() {
		TextView tv = new TextView(baseView.getContext());
		tv.setText("角度");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils2.pxToSp(ScreenUtils2.dpToPx(12)));
		tv.setTextColor(Color.DKGRAY);
		tv.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(baseWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = ScreenUtils2.dpToPx(18);
		baseView.addView(tv, params);

		SeekBar sb = new SeekBar(baseView.getContext());
		sb.setTag("angle");
		// The angle is reported unchanged, 0..360.
		sb.setMax(360);
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;
		sb.setPadding(left, top, right, bottom);
		sb.setProgressDrawable(baseView.getContext().getDrawable(R.drawable.mplayer_volume_progressbar));
		sb.setThumb(baseView.getContext().getDrawable(R.drawable.mplayer_seekbar_thumb));
		sb.setThumbOffset(0);
		sb.setProgress(0);
		sb.setOnSeekBarChangeListener(onSeekBarChangeListener);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils2.dpToPx(22));
		params.topMargin = ScreenUtils2.dpToPx(6);
		baseView.addView(sb, params);
	}

	/**
	 * Splits the color array into two equal rows. An odd count returns early, which leaves the
	 * palette blank, with no touch handler and no default color. For example, 10 colors give 5
	 * columns, each a fifth of baseWidth, and each row is 30dp high. Integer division can leave a
	 * few unpainted pixels at the right edge.
	 */
	private void initColorData() {
		int[] colors = getResources().getIntArray(R.array.color_array);
		if (colors.length % 2 == 1) return;
		int cols = colors.length / 2;
		int rows = 2;

		int width = baseWidth;
		int height = ScreenUtils2.dpToPx(60);
		int xInterval = width / cols;
		int yInterval = height / rows;
		onColorChangeListener = new OnColorChangeListener(colors, xInterval, yInterval);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);

		int colorsIndex = 0;
		for (int row = 0; row < rows ; row++) {
			for (int col = 0; col < cols; col++) {
				paint.setColor(colors[colorsIndex]);
				canvas.drawRect(col * xInterval, row * yInterval, col * xInterval + xInterval, row * yInterval + yInterval, paint);
				colorsIndex++;
			}
		}

		palette.setImageBitmap(bitmap);
		palette.setOnTouchListener(onColorChangeListener);
		// The default is the third array entry, which is in the first row. This needs at least
		// four colors, and the listener is told of it at once.
		wmColor = colors[2];
		settingsChangeListener.onColorChange(colors[2]);
	}

	/**
	 * The box accepts at most 64 characters and shows at most 6 lines. It stays non-focusable
	 * until tapped, so the keyboard does not appear on its own.
	 */
	private void initEditText() {
		editText = new EditText(textSettings.getContext());
		int width = baseWidth - ScreenUtils2.dpToPx(2);
		int height = ScreenUtils2.dpToPx(90);
		int padding = ScreenUtils2.dpToPx(6);
		editText.setMaxLines(6);
		InputFilter[] filters = {new InputFilter.LengthFilter(64)};
		editText.setFilters(filters);
		editText.setPadding(padding, padding, padding, padding);
		editText.setBackground(null);
		editText.setBackgroundColor(Color.WHITE);
		editText.setTranslationZ(2);
		float fontSize = ScreenUtils2.pxToSp(ScreenUtils2.dpToPx(12));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		editText.setHint("请输入文字");
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap must turn focusability on explicitly, because cleaFocus and initView keep
				// it off.
				requesFocus();
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Text is committed only when focus is lost, not on each keystroke. The same
				// moment hides the confirm button.
				if (!hasFocus) {
					wmText = editText.getText().toString();
					editDone.setVisibility(GONE);
					settingsChangeListener.onTextChange(editText.getText().toString());
				}
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		textSettings.addView(editText, params);

		editDone = new CustomButton(textSettings.getContext());
		width = ScreenUtils2.dpToPx(50);
		height = ScreenUtils2.dpToPx(26);
		params = new LinearLayout.LayoutParams(width, height);
		params.topMargin = ScreenUtils2.dpToPx(4);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		textSettings.addView(editDone, params);
		editDone.setPadding(0, 0, 0, 0);
		// The confirm button starts hidden and is shown only while the box is being edited.
		editDone.setBtnType(2);
		editDone.setTxtSize(9);
		editDone.setText("确定");
		editDone.setVisibility(GONE);
	}

	/**
	 * Puts the font-size label and slider inside textSettings, so editPicture() hides them.
	 */
	private void initFontsize() {
		TextView tv = new TextView(textSettings.getContext());
		tv.setText("字号");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils2.pxToSp(ScreenUtils2.dpToPx(12)));
		tv.setTextColor(Color.DKGRAY);
		tv.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(baseWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = ScreenUtils2.dpToPx(18);
		textSettings.addView(tv, params);

		SeekBar sb = new SeekBar(textSettings.getContext());
		sb.setTag("fontsize");
		sb.setMax(120);
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;
		sb.setPadding(left, top, right, bottom);
		sb.setProgressDrawable(baseView.getContext().getDrawable(R.drawable.mplayer_volume_progressbar));
		sb.setThumb(baseView.getContext().getDrawable(R.drawable.mplayer_seekbar_thumb));
		sb.setThumbOffset(0);
		// Progress 18 matches size 36 under the +18 offset. The wmFontSize field itself stays 0
		// until the user drags or a setter runs.
		sb.setProgress(18);
		sb.setOnSeekBarChangeListener(onSeekBarChangeListener);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils2.dpToPx(22));
		params.topMargin = ScreenUtils2.dpToPx(6);
		textSettings.addView(sb, params);
	}

	/**
	 * Adds the empty palette image now and posts the drawing. The bitmap is therefore built after
	 * the current posted initialisation has finished.
	 */
	private void initPalette() {
		int width = baseWidth;
		int height = ScreenUtils2.dpToPx(60);
		palette = new ImageView(textSettings.getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.topMargin = ScreenUtils2.dpToPx(18);
		textSettings.addView(palette, params);
		palette.post(new Runnable() {
			@Override
			public void run() {
				initColorData();
			}
		});
	}

	private void initTransparency() {
		TextView tv = new TextView(baseView.getContext());
		tv.setText("透明度");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils2.pxToSp(ScreenUtils2.dpToPx(12)));
		tv.setTextColor(Color.DKGRAY);
		tv.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(baseWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = ScreenUtils2.dpToPx(18);
		baseView.addView(tv, params);

		SeekBar sb = new SeekBar(baseView.getContext());
		sb.setTag("trans");
		// Transparency is reported as the raw progress, 0..235.
		sb.setMax(235);
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;
		sb.setPadding(left, top, right, bottom);
		sb.setProgressDrawable(baseView.getContext().getDrawable(R.drawable.mplayer_volume_progressbar));
		sb.setThumb(baseView.getContext().getDrawable(R.drawable.mplayer_seekbar_thumb));
		sb.setThumbOffset(0);
		sb.setProgress(0);
		sb.setOnSeekBarChangeListener(onSeekBarChangeListener);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils2.dpToPx(22));
		params.topMargin = ScreenUtils2.dpToPx(6);
		baseView.addView(sb, params);
	}

	/**
	 * Sets up the structure: baseView is a vertical column holding textSettings (text box, button,
	 * palette, font size), followed by the transparency and angle sliders.
	 */
	private void initView() {
		baseView = new LinearLayout(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(baseView, params);
		// Consumes every touch on empty panel space and clears the text focus. Tapping outside the
		// box therefore ends editing.
		baseView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				cleaFocus();
				return true;
			}
		});

		textSettings = new LinearLayout(baseView.getContext());
		textSettings.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		baseView.addView(textSettings, llParams);

		int padding = ScreenUtils2.dpToPx(12);
		baseView.setOrientation(LinearLayout.VERTICAL);
		baseView.setPadding(padding, padding, padding, padding);
		baseView.setGravity(Gravity.CENTER_HORIZONTAL);
		// The order matters. initEditText must create editText and editDone before the other
		// steps, and the final setFocusable(false) leaves the box idle until the user taps it.
		baseView.post(new Runnable() {
			@Override
			public void run() {
				initEditText();
				initPalette();
				initFontsize();
				initTransparency();
				initAngle();
				editText.setFocusable(false);
			}
		});
	}

	/**
	 * Makes the box focusable, gives it focus, shows the confirm button, and asks the input method
	 * to show the keyboard implicitly.
	 */
	private void requesFocus() {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editDone.setVisibility(VISIBLE);
		((InputMethodManager) baseView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Hides the text-only controls and ends any editing. The transparency and angle sliders
	 * remain.
	 */
	public void editPicture() {
		textSettings.setVisibility(GONE);
		cleaFocus();
	}

	/**
	 * Shows the text controls again and ends any editing, leaving the box unfocused.
	 */
	public void editText() {
		textSettings.setVisibility(VISIBLE);
		cleaFocus();
	}

	public int getWmAngle() {
		return wmAngle;
	}

	public int getWmColor() {
		return wmColor;
	}

	public int getWmFontSize() {
		return wmFontSize;
	}

	public String getWmText() {
		return wmText;
	}

	public int getWmTrans() {
		return wmTrans;
	}

	/**
	 * Restores the defaults: empty text, size 36 (slider progress 18), transparency 0 and angle 0.
	 * None of these steps calls the listener.
	 */
	public void reset() {
		setWmText("");
		setWmFontSize(36);
		setWmTrans(0);
		setWmAngle(0);
	}

	public void setSettingsChangeListener(SettingsChangeListener settingsChangeListener) {
		this.settingsChangeListener = settingsChangeListener;
	}

	/**
	 * findViewWithTag searches the whole baseView subtree, so it finds the angle slider even
	 * though it sits outside textSettings.
	 */
	public void setWmAngle(int wmAngle) {
		this.wmAngle = wmAngle;
		((SeekBar) baseView.findViewWithTag("angle")).setProgress(wmAngle);
	}

	/**
	 * Stores the value only. The palette drawing and the listener are not touched.
	 */
	public void setWmColor(int wmColor) {
		this.wmColor = wmColor;
	}

	/**
	 * Subtracts the slider's 18 offset, so for example 36 moves the thumb to 18. Values below 18
	 * or above 138 fall outside the slider's 0..120 range.
	 */
	public void setWmFontSize(int wmFontSize) {
		this.wmFontSize = wmFontSize;
		((SeekBar) baseView.findViewWithTag("fontsize")).setProgress(wmFontSize - 18);
	}

	public void setWmText(String wmText) {
		this.wmText = wmText;
		// Setting the text does not report it. The listener hears about text only when the box
		// loses focus.
		editText.setText(wmText);
	}

	public void setWmTrans(int wmTrans) {
		this.wmTrans = wmTrans;
		((SeekBar) baseView.findViewWithTag("trans")).setProgress(wmTrans);
	}

	/**
	 * Turns a touch position into a palette cell and reports the color only when it differs from
	 * the last one picked. Because it consumes every event, dragging across the palette updates
	 * the color continuously.
	 */
	private class OnColorChangeListener implements OnTouchListener {
		private int[] colors;
		private int xInterval, yInterval;
		private int currentColor;

		public OnColorChangeListener(int[] colors, int xInterval, int yInterval) {
			this.colors = colors;
			this.xInterval = xInterval;
			this.yInterval = yInterval;
			currentColor = colors[2];
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Moves that leave the view during a drag are ignored.
			if (x >= 0 && y >= 0 && x < v.getWidth() && y < v.getHeight()) {
				// The column is computed 1-based, then clamped to the column count so the leftover
				// pixels at the right edge map to the last column. For example, with 5 columns
				// 60px wide, x=301 gives 6, which is clamped to 5.
				int col = x / xInterval + 1;
				col = col > colors.length / 2 ? colors.length / 2 : col;
				int row = y / yInterval;
				// the palette has two rows, so the last row index is 1
				row = row > 1 ? 1 : row;
				// The cell index is row times columns plus the zero-based column. For example,
				// with 10 colors, row 1 and col 5 give 1*5+5-1=9, the last color.
				int currentTag = row * (colors.length / 2) + col - 1;
				if (colors[currentTag] != currentColor) {
					currentColor = colors[currentTag];
					wmColor = currentColor;
					settingsChangeListener.onColorChange(currentColor);
				}
			}
			return true;
		}
	}

	/**
	 * Receives user edits from the panel: font size 18..138, transparency 0..235, angle 0..360, a
	 * color taken from the color array, and text of up to 64 characters.
	 */
	public interface SettingsChangeListener {
		void onAngleChange(int wmAngle);

		void onColorChange(int wmColor);

		void onFontsizeChange(int wmFontSize);

		void onTextChange(String wmText);

		void onTransChange(int wmTrans);
	}
}
