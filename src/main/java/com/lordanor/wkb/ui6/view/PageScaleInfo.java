/*
 * Shows a small bordered box with a scale text and a refresh icon that hides itself when an idle
 * timer reports no activity. The children, the timer and the box size are all created in a
 * runnable posted from the constructor. They therefore exist only after that runnable has run.
 * showText sets the text, makes the box visible and reports activity to the timer, whose
 * no-activity callback calls hide.
 */
package com.lordanor.wkb.ui6.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ScreenUtils2;

import common.util.timer.IdleTimer;

import wkb.core2.export.Wkb;

public class PageScaleInfo extends LinearLayout {

	private TextView scaleText;
	private IdleTimer idleTimer;
	private ImageView refreshIcon;

	public PageScaleInfo(Context context) {
		this(context, null);
	}

	public PageScaleInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackground(BaseApplication.resources().getDrawable(R.drawable.pageinfo_border));
		// Consume all touches so they do not pass through to views below
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Deferred through the message queue so that applyLayout can read this view's FrameLayout
		// params. Until this runs, scaleText and idleTimer are null, and calling showText would
		// throw.
		post(new Runnable() {

			@Override
			public void run() {
				idleTimer = new IdleTimer(1000) {

					@Override
					public void onNoOperate() {
						PageScaleInfo.this.hide();
					}
				};

				scaleText = new TextView(getContext());
				PageScaleInfo.this.addView(scaleText);

				// The cast holds because addView gave the child default LinearLayout params from
				// this layout.
				LayoutParams lp = (LayoutParams) scaleText.getLayoutParams();
				lp.width = ScreenUtils2.dpToPx(50f);
				lp.height = ScreenUtils2.dpToPx(30f);
				lp.gravity = Gravity.CENTER_VERTICAL;
				scaleText.setGravity(Gravity.CENTER_VERTICAL);
				scaleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				scaleText.setTextColor(Color.parseColor("#777777"));
				scaleText.setShadowLayer(1, 1, 1, Color.WHITE);

				refreshIcon = new ImageView(getContext());
				PageScaleInfo.this.addView(refreshIcon);
				lp = (LayoutParams) refreshIcon.getLayoutParams();
				lp.width = ScreenUtils2.dpToPx(22f);
				lp.height = ScreenUtils2.dpToPx(22f);
				lp.gravity = Gravity.CENTER_VERTICAL;
				refreshIcon.setImageResource(R.drawable.refresh);
				refreshIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The icon only hands off to Wkb.restitute and does not change this view's
						// own state or visibility.
						Wkb.restitute();
					}
				});

				applyLayout();
			}
		});
	}

	private void hide() {
		this.setVisibility(View.GONE);
	}

	private void applyLayout() {
		FrameLayout.LayoutParams pilp = (FrameLayout.LayoutParams) this.getLayoutParams();
		pilp.width = ScreenUtils2.dpToPx(92f);
		pilp.height = ScreenUtils2.dpToPx(38f);
		// These margins are raw pixels, unlike the width and height above, which are converted
		// from dp.
		pilp.leftMargin = 10;
		pilp.topMargin = 10;
		this.setLayoutParams(pilp);
	}

	public void showText(String text) {
		scaleText.setText(text);
		this.setVisibility(View.VISIBLE);
		// Each call reports activity again, so the box stays visible while showText keeps being
		// called and hides only after the timer sees no further calls.
		idleTimer.onOperate();
	}

}
