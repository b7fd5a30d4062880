/*
 * Builds a half-transparent "next page" button from an inflated layout. Clicking its icon asks the
 * shared ProjectManager to advance one page. Each call to show places the button in its
 * FrameLayout parent, near the right edge of the display and centred on the display height.
 */
package com.lordanor.wkb.ui6.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.importer.PageViewCallback;
import com.lordanor.wkb.ui6.edit.ProjectManager;

import wkb.core2.export.Wkb;

public class NextPage extends LinearLayout {

	public NextPage(Context context) {
		this(context, null);
	}

	public NextPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.theme6_toolbar_nextpage, this, true);

		ImageView icon = (ImageView) this.findViewById(R.id.nextpage_icon);
		icon.setAlpha(0.5f);
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProjectManager.getInstance().nextPage();
			}
		});
	}

	/**
	 * Runs a measure pass so the height is known before the view has been laid out, because show
	 * reads it right after making the view visible.
	 */
	private int measureHeight(LinearLayout target) {
		target.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		return target.getMeasuredHeight();
	}

	private int measureWidth(LinearLayout target) {
		target.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		return target.getMeasuredWidth();
	}

	public void setUIListener(PageViewCallback listener) {
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	public void show() {
		this.setVisibility(View.VISIBLE);

		int distWidth = Wkb.getDisplayWidth();
		int distHeight = Wkb.getDisplayHeight();
		int width = measureWidth(this);
		int height = measureHeight(this);

		// Placed at the right edge, vertically centred
		FrameLayout.LayoutParams nppParams = (FrameLayout.LayoutParams) this.getLayoutParams();
		// Leaves a gap of half the button width at the right, so with a 1280 px display and a 60
		// px width the margin is 1280 - 60 - 30 = 1190.
		nppParams.leftMargin = distWidth - width - width / 2;
		nppParams.topMargin = (distHeight - height) / 2;
		// The cast above needs a FrameLayout parent, and the new margins take effect only once the
		// params are set back.
		this.setLayoutParams(nppParams);
	}
}
