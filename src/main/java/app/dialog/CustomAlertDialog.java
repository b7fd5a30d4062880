/*
 * Builds a modal alert dialog whose title, description, optional text input and buttons are set
 * through chained setters and then turned into views in onCreate. The setters and add methods only
 * store values in fields and in the button list. onCreate runs when the dialog is first created,
 * fills the layout from those fields, and shows or hides each section. So only setText and getText
 * reach live views after creation. onStart plays the entry animation that the constructor loaded.
 * Each button click calls its ButtonClickListener with the dialog itself.
 */
package app.dialog;

import com.lordanor.wkb.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.calritix.button.CustomButton;
import net.calritix.common.DisplayUtil;

public class CustomAlertDialog extends Dialog implements View.OnClickListener{
	private AnimationSet mModalInAnim;
	private final String ALERT_DIALOG_BUTTON_TAG = "ALERT_DIALOG_BUTTON_TAG";	
	private LinearLayout mBtnsLayout;
	private LinearLayout mInputLayout;
	private View mDialogView;
	private TextView mTitleView;
	private TextView mDescView;
	private TextView mInputDescView;
	private EditText mInputEditView;
	/**
	 * Maximum input length for the LengthFilter. It is 64 unless addInput is given another value,
	 * and the overloads without a length reuse whatever value is current.
	 */
	private int mInputLen = 64;

	/**
	 * Zero means keep the layout's color, because onCreate only calls setTextColor when this is
	 * nonzero.
	 */
	private int descViewColor;
	
	/**
	 * Pending buttons in insertion order. onCreate creates one view per entry, and the number of
	 * entries also decides button width and layout orientation.
	 */
	private List<ButtonInfo> mBtnList;

	private String mTitleText;
	private String mTitleDesc;
	private String mInputDesc;
	private boolean mShowInput;
	private boolean mShowHint;
	

	public static final int BTNTYPE_RED = 1;
	public static final int BTNTYPE_GREEN = 2;
	public static final int BTNTYPE_GREY = 3;
	public static final int BTNTYPE_YELLOW = 4;

	public interface ButtonClickListener
	{
		public void onClick(CustomAlertDialog alertDialog);
	}

	/**
	 * Holds one queued button until onCreate turns it into a view. If listener is null, clicking
	 * the button does nothing.
	 */
	class ButtonInfo
	{
		int type;
		String text;
		ButtonClickListener listener;
		public ButtonInfo(int type, String text, ButtonClickListener listener) {
			this.type = type;
			this.text = text;
			this.listener = listener;
		}
	}

	public CustomAlertDialog(Context context) {
		super(context, R.style.alert_dialog);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		
		mBtnList = new ArrayList<CustomAlertDialog.ButtonInfo>();
		// loadAnimation casts to AnimationSet, so dialog_in must be an animation set resource.
		mModalInAnim = AnimationLoader.loadAnimation(getContext(), AnimRes.dialog_in);

	}

	/**
	 * Creates one CustomButton from dp sizes converted by DisplayUtil and appends it to the given
	 * layout. Because it reads the whole mBtnList size, every button gets the same width.
	 */
	private void addView(final LinearLayout layout, final ButtonInfo btnInfo) {

		CustomButton btn = new CustomButton(layout.getContext());
		int btnWidth =  (int)DisplayUtil.applyDimension(getContext(), 88.0F);
		int btnHeight =(int)DisplayUtil.applyDimension(getContext(), 36.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWidth, btnHeight);
		
		params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		// With three buttons, each is 2 x 88 = 176 dp wide, which matches the vertical stacking
		// onCreate sets for that case.
		if(mBtnList.size()>=3){
			params.width = btnWidth*2;
		}
		
		int leftMargin = (int)DisplayUtil.applyDimension(getContext(), 14.0F);
		int topMargin =(int)DisplayUtil.applyDimension(getContext(), 8.0F);
		int rightMargin = (int)DisplayUtil.applyDimension(getContext(), 14.0F);
		int bottomMargin = (int)DisplayUtil.applyDimension(getContext(), 6.0F);
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		
		btn.setLayoutParams(params);
		btn.setBtnType(btnInfo.type);
		btn.setTag(ALERT_DIALOG_BUTTON_TAG);
		btn.setText(btnInfo.text);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read from btnInfo at click time, not when the view is built.
				final ButtonClickListener listener = btnInfo.listener;
				if (listener != null) {
					listener.onClick(CustomAlertDialog.this);
				}
			}
		});
		layout.addView(btn);
	}

	/**
	 * Only queues the button, so it must be called before the dialog is first created for the
	 * button to appear.
	 */
	public CustomAlertDialog addBtn(int btnType, String text,
			ButtonClickListener listener) {
		mBtnList.add(new ButtonInfo(btnType, text, listener));
		return this;
	}

	public CustomAlertDialog addBtn(String text, ButtonClickListener listener){
		return addBtn(BTNTYPE_GREEN, text, listener);
	}


	public CustomAlertDialog addCancel(){
		String text = getContext().getString( R.string.cancel);
		return addCancel(text);
	}
	public CustomAlertDialog addCancel(ButtonClickListener listener) {
		String text = getContext().getString( R.string.cancel);
		return addCancel(text, listener);
	}
	
	public CustomAlertDialog addCancel(String text) {
		return addCancel(text,null);
	}
	
	/**
	 * Empty or null text falls back to the cancel string. A null listener is replaced by one that
	 * dismisses the dialog, so every cancel button added here does something when clicked.
	 */
	public CustomAlertDialog addCancel(String text, ButtonClickListener listener) {
		if(TextUtils.isEmpty(text)){
			text =getContext().getString( R.string.cancel);
		}
		
		if(listener==null){
			listener = new ButtonClickListener() {
				@Override
				public void onClick(CustomAlertDialog alertDialog) {
					close();
				}
			};
		}
		
		mBtnList.add(new ButtonInfo(BTNTYPE_GREY, text, listener));
		return this;

	}
	
	public CustomAlertDialog addInput() {
		return addInput("");
	}
	
	public CustomAlertDialog addInput(int inputLen) {
		return addInput("", inputLen);
	}
	
	public CustomAlertDialog addInput(String inputDesc) {
		return addInput(inputDesc, mInputLen, false);
	}
	
	public CustomAlertDialog addInput(String inputDesc, int inputLen) {
		return addInput(inputDesc, inputLen, false);
	}

	public CustomAlertDialog addInput(String hintText, boolean showHint) {
		return addInput(hintText, mInputLen, showHint);
	}
	
	/**
	 * When showHint is true, the text becomes the EditText hint at 14 dip. Otherwise it is
	 * rendered as HTML in a separate description view above the field. A later call overwrites all
	 * three values.
	 */
	public CustomAlertDialog addInput(String inputDesc, int inputLen, boolean showHint) {
		this.mInputDesc = inputDesc;
		this.mInputLen = inputLen;
		this.mShowHint = showHint;
		this.mShowInput = true;
		return this;
	}

	public void close() {
		dismiss();
	}
	
	public CustomAlertDialog setDescColor(int color) {
		descViewColor = color;
		return this;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme2_alert_dialog);
		// This is the content root, kept so onStart can animate it.
		mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
		mTitleView = (TextView) findViewById(ViewIds.alert_dialog_title);
		// Title and description are parsed as HTML, and empty or null text hides the view
		// entirely.
		if(!TextUtils.isEmpty(mTitleText)){
			mTitleView.setText(Html.fromHtml(mTitleText));
			mTitleView.setVisibility(View.VISIBLE);
		}else{
			mTitleView.setVisibility(View.GONE);
		}
		
		mDescView = (TextView) findViewById(ViewIds.alert_dialog_desc);
		if(!TextUtils.isEmpty(mTitleDesc)){
			if (descViewColor != 0)
				mDescView.setTextColor(descViewColor);
			mDescView.setText(Html.fromHtml(mTitleDesc));
			mDescView.setVisibility(View.VISIBLE);
		}else{
			mDescView.setVisibility(View.GONE);
		}

		mInputLayout=(LinearLayout) findViewById(ViewIds.alert_dialog_input);
		mInputEditView = (EditText) findViewById(ViewIds.alert_dialog_input_edittext);
		mInputDescView = (TextView) findViewById(ViewIds.alert_dialog_input_desc);
		if (mShowInput){
			// The filter caps both typed and pasted text at mInputLen characters.
			mInputEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mInputLen)});
			mInputEditView.setFocusable(true);
			mInputEditView.requestFocus();
			mInputEditView.setSelection(mInputEditView.getText().length());
			// Show the soft keyboard shortly after the dialog is laid out
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() { 
				public void run() { 
					// The Timer cancels itself inside its single run, so its background thread
					// ends after showing the keyboard.
					timer.cancel();
					InputMethodManager inputManager =
								(InputMethodManager)mInputEditView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.showSoftInput(mInputEditView, 0); 
				} 
			}, 100); 

			mInputLayout.setVisibility(View.VISIBLE);
			if (mShowHint){
				mInputDescView.setVisibility(View.GONE);
				SpannableString spannableString = new SpannableString(mInputDesc);
				AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14,true);
				// The span covers the whole hint. The true argument makes 14 a dip size rather
				// than pixels.
				spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mInputEditView.setHint(new SpannedString(spannableString));
			}else{
				mInputDescView.setText(Html.fromHtml(mInputDesc));
				mInputDescView.setVisibility(View.VISIBLE);
			}
		} else{
			mInputLayout.setVisibility(View.GONE);
		}
		mBtnsLayout = (LinearLayout) findViewById(ViewIds.alert_dialog_buttons);

		// With no buttons, the buttons layout keeps whatever visibility the layout file gives it.
		if ( mBtnList.size() > 0 ) {
			for (ButtonInfo btn : mBtnList) {
				addView(mBtnsLayout, btn);
			}
			// Three or more buttons are stacked vertically instead of in a row.
			if(mBtnList.size()>=3){
				mBtnsLayout.setOrientation(LinearLayout.VERTICAL);
			}
			mBtnsLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		// mDialogView is assigned in onCreate, which the platform runs before onStart on the first
		// show.
		mDialogView.startAnimation(mModalInAnim);
	}

	public CustomAlertDialog setTitle(String title){
		this.mTitleText = title;
		return this;
	}
	
	public CustomAlertDialog setDesc(String desc) {
		this.mTitleDesc = desc;
		return this;
	}

	/**
	 * Before onCreate has found mInputEditView, this does nothing. Any exception from setting the
	 * text or moving the cursor is printed and then swallowed.
	 */
	public CustomAlertDialog setText(String text) {
		if (mInputEditView != null){
			try {
				mInputEditView.setText(text);
				mInputEditView.setSelection(text.length());
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return this;
	}

	/**
	 * Returns null if the dialog has not been created yet. Otherwise it returns the current field
	 * contents, which may be empty.
	 */
	public String getText() {
		if (mInputEditView != null) {
			return mInputEditView.getText().toString();
		}
		return null;
	}
	
}
