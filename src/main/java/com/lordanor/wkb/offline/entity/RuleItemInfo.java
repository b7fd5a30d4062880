/*
 * Carries a rule icon bitmap together with its on-screen location and size, through plain getters
 * and setters.
 */
package com.lordanor.wkb.offline.entity;

import android.graphics.Bitmap;

public class RuleItemInfo {
	private Bitmap logo;
	/**
	 * The array passed to setLocation is stored and returned as is, not copied, so later changes
	 * to it show up here.
	 */
	private int[] location;
	private int width;
	private int height;

	public int getHeight() {
		return height;
	}

	public int[] getLocation() {
		return location;
	}

	public Bitmap getLogo() {
		return logo;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setLocation(int[] location) {
		this.location = location;
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
