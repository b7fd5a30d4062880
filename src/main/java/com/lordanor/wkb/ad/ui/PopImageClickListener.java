/*
 * Handles a tap on the popup's ad image. It bumps the stored ad click counter, then reads jumpurl
 * and adid from the activity's adData.
 */
package com.lordanor.wkb.ad.ui;

import android.text.TextUtils;
import android.view.View;

import com.lordanor.wkb.util.AdHelper;
import com.lordanor.wkb.util.ShareHelper;

import org.json.JSONException;

class PopImageClickListener implements View.OnClickListener {

	final AdPagerAdapter adapter;

	PopImageClickListener(AdPagerAdapter adPagerAdapter) {
		this.adapter = adPagerAdapter;
	}

	@Override
	public void onClick(View v) {
		AdHelper.increaseShowTimes("sp_main_ad_click_times");
		try {
			// A missing jumpurl or adid throws JSONException, which is caught after the click has
			// already been counted.
			String url = adapter.pop.adData.getString("jumpurl");
			if (!TextUtils.isEmpty(url) && url.endsWith("")) {
				ShareHelper.noOp(adapter.pop, "");
				return;
			}
			String adId = adapter.pop.adData.getString("adid");
			if (!TextUtils.isEmpty(url)) {
				AdHelper.openAdUrl(adapter.pop, url, adId, false);
				adapter.pop.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
