/*
 * Shows an ad popup activity sized to the screen, holding a ViewPager over a single inflated page.
 * The ad JSON arrives as the "json" intent extra, and initView parses it into adData, resizes the
 * root view, builds the page list and finally attaches AdPagerAdapter. The adapter, like the click
 * listeners, reads views and adData directly. If parsing fails, adData stays null, no page list is
 * built and the pager shows nothing.
 */
package com.lordanor.wkb.ad.ui;

import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.util.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAdPop extends BaseActivity {


	//////////////////////////////////////////////////////////////////////////////////////////////// public methods

	@OnClick(R.id.iv_close)
	public void click(View v) {
		if (v.getId() == R.id.iv_close) {
			finish();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////// private methods

	private void initAdPages() {
		if (adData != null) {
			views = new ArrayList<>();

			View item = View.inflate(this, R.layout.item_main_pop, null);
			views.add(item);
		}
	}

	private void resizePop() {
		int screenHeight = ScreenUtils2.getScreenSize(this).y;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBaseView.getLayoutParams();
		// full screen height, width as a fixed fraction of it
		lp.width = (int) (0.8627787232398987 * screenHeight);
		lp.height = screenHeight;
		lp.gravity = Gravity.CENTER;
		mBaseView.setLayoutParams(lp);
	}

	private void getIntentData() {
		String json = getIntent().getStringExtra("json");
		try {
			adData = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initViewPager() {
		vp.setAdapter(new AdPagerAdapter(this));
	}

	//////////////////////////////////////////////////////////////////////////////////////////////// life cycle

	@Override
	protected int getLayoutId() {
		return R.layout.act_main_pop;
	}

	@Override
	public void initView() {
		super.initView();
		// Order matters: adData must be set before initAdPages, and views must exist before the
		// adapter is set.
		getIntentData();
		resizePop();
		initAdPages();
		initViewPager();
	}

	List<View> views;
	@Bind(R.id.vp) ViewPager vp;
	JSONObject adData;
}
