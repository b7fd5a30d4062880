/*
 * Shows the current and total page numbers inside the canvas area and opens the player for the
 * stored Activity when clicked. updatePosition places it near the top-right corner of the canvas
 * container, which it assumes is centred in the display. updatePageNumbers refreshes the text from
 * Wkb. setParams must be called before any click, or the player is opened with a null activity.
 */
package com.lordanor.wkb.ui6.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.ui6.edit.ProjectManager;

import wkb.core2.export.Wkb;

public class Paginator extends LinearLayout {

	private TextView currentPageText;
	private TextView totalPageText;
	private Activity activity;

	public Paginator(Context context) {
		this(context, null);
	}

	public Paginator(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.theme6_toolbar_paginator, this, true);

		currentPageText = (TextView) this.findViewById(R.id.tbar_paginator_current);
		totalPageText = (TextView) this.findViewById(R.id.tbar_paginator_total);

		LinearLayout paginatorLayout = (LinearLayout) this.findViewById(R.id.theme6_toolbar_paginator);
		paginatorLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// activity is read at click time, so a setParams call made after construction
				// still takes effect.
				ProjectManager.getInstance().openPlayer(activity, 0);
			}
		});
	}

	private int measureWidth(LinearLayout target) {
		target.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		return target.getMeasuredWidth();
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	public void updatePosition() {
		this.setVisibility(View.VISIBLE);

		int distWidth = Wkb.getDisplayWidth();
		int distHeight = Wkb.getDisplayHeight();
		int cvsWidth = Wkb.getCanvasContainerWidth();
		int cvsHeight = Wkb.getCanvasContainerHeight();
		int width = measureWidth(this);

		// Top-left corner of the centred canvas container
		int startX = (distWidth - cvsWidth) / 2;
		int startY = (distHeight - cvsHeight) / 2;

		// With a 1280x800 display, a 1000x700 container and an 80 px width, startX is 140 and
		// startY is 50. That gives leftMargin 140 + 1000 - 80 - 40 = 1020 and topMargin 60.
		int leftMargin = startX + cvsWidth - width - width / 2;
		int topMargin = startY + 10;

		FrameLayout.LayoutParams nppParams = (FrameLayout.LayoutParams) this.getLayoutParams();
		nppParams.leftMargin = leftMargin;
		nppParams.topMargin = topMargin;
		this.setLayoutParams(nppParams);
	}

	public void updatePageNumbers() {
		// The page index is zero-based, so index 0 is shown as page 1.
		int currentPage = Wkb.getPageIndex() + 1;
		int totalPage = Wkb.getTotalPages();
		currentPageText.setText("" + currentPage);
		totalPageText.setText("" + totalPage);
	}

	public void setParams(Activity activity) {
		this.activity = activity;
	}
}
