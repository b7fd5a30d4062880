/*
 * Bottom dialog for buying VIP with points plus cash. It shows the price, the points required and
 * the user's total points, lets the user pick one of two payment types, and reports the choice
 * through PointExchangePayCallback. newInstance stores three ints. onCreateView sets the animation
 * and inflates the layout, then initViews reads the ints, fills the texts and routes every
 * clickable to onClick. onStart pins the window to the bottom at full width. Confirm reports
 * payType without closing the dialog; only the close button dismisses it.
 */
package com.lordanor.wkb.ad.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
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
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.SpannableText;

public class PointExchangeVipDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Value reported on confirm; it starts as "wxpay", so confirming without a tap reports that
	 * type.
	 */
	String payType = "wxpay";
	private TextView moneyText;
	private CheckBox alipayBox;
	private CheckBox wechatBox;
	private Button confirmButton;
	private PointExchangePayCallback callback;
	private int price;
	private int points;
	private View closeButton;
	private TextView pricePointsText;
	private TextView pointsText;
	/**
	 * Shown for information only; nothing here compares it with the required points.
	 */
	private int allPoints;

	/**
	 * Keys "price", "points" and "allpoints" are read back in initViews. All three values are
	 * ints, so the price is always shown as a whole number.
	 */
	public static PointExchangeVipDialogFragment newInstance(int price, int points,int allPoints) {
		Bundle b = new Bundle();
		PointExchangeVipDialogFragment fragment = new PointExchangeVipDialogFragment();
		b.putInt("price", price);
		b.putInt("points", points);
		b.putInt("allpoints", allPoints);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Sets both boxes explicitly so exactly one stays checked, even when a tap has just toggled
	 * the chosen box off.
	 */
	private void selectAlipay() {
		payType = "alipay";
		alipayBox.setChecked(true);
		wechatBox.setChecked(false);
	}

	private void initViews(View view) {
		Bundle b = getArguments();
		// Bundle.getInt returns 0 for a missing key, so a fragment created without newInstance's
		// values would show zeros, while null arguments would throw.
		price = b.getInt("price");
		points = b.getInt("points");
		allPoints = b.getInt("allpoints");

		moneyText = (TextView) view.findViewById(R.id.tv_handle_money);
		pricePointsText = (TextView) view.findViewById(R.id.pay_price_points);
		pointsText = (TextView) view.findViewById(R.id.can_use_point);
		alipayBox = (CheckBox) view.findViewById(R.id.cb_ail_pay);
		wechatBox = (CheckBox) view.findViewById(R.id.cb_wechat_pay);
		confirmButton = (Button) view.findViewById(R.id.bt_confirm_pay);
		closeButton = view.findViewById(R.id.close);
		RelativeLayout wechatLayout = (RelativeLayout) view.findViewById(R.id.rl_wechat);
		RelativeLayout alipayLayout = (RelativeLayout) view.findViewById(R.id.rl_alipay);
		// The int price is concatenated directly; for example 30 is shown after the prefix as
		// "¥30".
		moneyText.setText("应付金额 ¥" + price);

		// The heading text is followed by a bracketed part combining points and price; for example
		// points 500 and price 30 produce "需积分500+¥30" inside the brackets. A colour from
		// vip_bt_color is applied through SpannableText before the result is set on the view.
		SpannableText.SpanBuilder builder = SpannableText.newBuilder("选择支付方式");
		builder.append("（需积分" + points + "+¥" + price + ")");
		builder.setForegroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.vip_bt_color));
		SpannableStringBuilder stringBuilder = builder.build();
		pricePointsText.setText(stringBuilder);
		pointsText.setText("可用积分:" + allPoints);

		alipayBox.setOnClickListener(this);
		wechatBox.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/**
	 * Mirrors selectAlipay so that the payment types stay mutually exclusive.
	 */
	private void selectWechat() {
		payType = "wxpay";
		alipayBox.setChecked(false);
		wechatBox.setChecked(true);
	}

	public void setCallback(PointExchangePayCallback callback) {
		this.callback = callback;
	}

	/**
	 * A checkbox and its row share one case, so a tap anywhere on the row selects that type.
	 * Confirm does nothing without a callback, and close is the only path that dismisses.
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
			case R.id.close:
				dismiss();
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

		View view = inflater.inflate(R.layout.dialog_point_exchange, container, false);

		initViews(view);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The dialog window exists by onStart. Gravity BOTTOM and MATCH_PARENT width make it a
		// full-width bottom sheet, and ColorDrawable(0) makes the window background fully
		// transparent.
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
	public interface PointExchangePayCallback {
		void onPaySelected(String paytype);
	}

}
