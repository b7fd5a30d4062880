/*
 * Bottom dialog that shows an amount and lets the user pick one of two payment types, then reports
 * the choice through PayCallback. newInstance puts the money string in the arguments. onCreateView
 * sets the window animation and inflates the layout, and initViews then shows the amount and
 * routes every clickable to onClick. onStart pins the window to the bottom at full width. payType
 * is switched by either checkbox or its row, and confirm passes the current value to the callback;
 * the dialog does not dismiss itself on confirm.
 */
package com.lordanor.wkb.ad.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;

public class OpenVipPayDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Value reported on confirm; it starts as "wxpay", so confirming without any tap reports that
	 * type.
	 */
	String payType = "wxpay";
	private TextView moneyText;
	private CheckBox alipayBox;
	private CheckBox wechatBox;
	private Button confirmButton;
	private PayCallback callback;

	/**
	 * Sets both boxes explicitly so exactly one stays checked, even when the user taps a box that
	 * was already checked and the tap has just toggled it off.
	 */
	private void selectAlipay() {
		payType = "alipay";
		wechatBox.setChecked(false);
		alipayBox.setChecked(true);
	}

	private void initViews(View view) {
		Bundle b = getArguments();
		// Assumes the arguments exist, which holds only when the fragment was built through
		// newInstance.
		String money = b.getString("money");
		moneyText = (TextView) view.findViewById(R.id.tv_handle_money);
		alipayBox = (CheckBox) view.findViewById(R.id.cb_ail_pay);
		wechatBox = (CheckBox) view.findViewById(R.id.cb_wechat_pay);
		confirmButton = (Button) view.findViewById(R.id.bt_confirm_pay);
		RelativeLayout wechatLayout = (RelativeLayout) view.findViewById(R.id.rl_wechat);
		RelativeLayout alipayLayout = (RelativeLayout) view.findViewById(R.id.rl_alipay);
		// The money string is shown as given, with no formatting; for example "30" is simply
		// appended after the prefix.
		moneyText.setText("应付金额 ¥" + money);
		alipayBox.setOnClickListener(this);
		wechatBox.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
	}

	private void selectWechat() {
		payType = "wxpay";
		alipayBox.setChecked(false);
		wechatBox.setChecked(true);
	}

	public static OpenVipPayDialogFragment newInstance(String money) {
		Bundle b = new Bundle();
		OpenVipPayDialogFragment fragment = new OpenVipPayDialogFragment();
		b.putString("money", money);
		fragment.setArguments(b);
		return fragment;
	}

	public void setCallback(PayCallback callback) {
		this.callback = callback;
	}

	/**
	 * A checkbox and its surrounding row map to the same select method, so a tap anywhere on the
	 * row chooses that type. Confirming with no callback set does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cb_wechat_pay:
			case R.id.rl_wechat:
				selectWechat();
				break;
			case R.id.cb_ail_pay:
			case R.id.rl_alipay:
				selectAlipay();
				break;
			case R.id.bt_confirm_pay:
				if (callback != null) {
					callback.onPaySelected(payType);
				}
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// getDialog can be null when the fragment is not shown as a dialog, so the animation is
		// applied only when a dialog exists.
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.pop_voice_animation);
		}

		View view = inflater.inflate(R.layout.dialog_pay_vip, container, false);

		initViews(view);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The dialog window exists by onStart, so its attributes are changed here: gravity BOTTOM
		// and MATCH_PARENT width make it a full-width bottom sheet. ColorDrawable(0) is fully
		// transparent, so only the layout's own background is visible.
		Window dialogWindow = getDialog().getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(layoutParams);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * Receives the chosen payType string when confirm is tapped.
	 */
	public interface PayCallback {
		void onPaySelected(String paytype);
	}

}
