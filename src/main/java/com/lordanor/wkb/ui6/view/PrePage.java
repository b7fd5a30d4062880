/*
 * Mirrors the next-page button with an inflated, half-transparent icon that steps the shared
 * ProjectManager back one page. show places it against the left edge of its FrameLayout parent,
 * centred on the display height.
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

public class PrePage extends LinearLayout {

	public PrePage(Context context) {
		this(context, null);
	}

	public PrePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.theme6_toolbar_prepage, this, true);

		ImageView icon = (ImageView) this.findViewById(R.id.prepage_icon);
		icon.setAlpha(0.5f);
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the first page the click does nothing, rather than asking for a page before
				// it.
				if (Wkb.getPageIndex() > 0) {
					ProjectManager.getInstance().prePage();
				}
			}
		});
	}

	/**
	 * A measure pass is needed because show reads the size before layout has run.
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

		int distHeight = Wkb.getDisplayHeight();
		int width = measureWidth(this);
		int height = measureHeight(this);

		// Placed at the left edge, vertically centred
		FrameLayout.LayoutParams nppParams = (FrameLayout.LayoutParams) this.getLayoutParams();
		// The gap to the left edge is half the button width, e.g. 30 px for a 60 px button. Unlike
		// the next-page button, this placement does not need the display width.
		nppParams.leftMargin = width / 2;
		nppParams.topMargin = (distHeight - height) / 2;
		this.setLayoutParams(nppParams);
	}
}
