/*
 * Supplies MainAdPop's ViewPager with its pages, reading the prebuilt views and the parsed ad JSON
 * straight from the activity's package-private fields. Each page gets the first image URL from the
 * ad data, loaded through Glide with rounded corners, plus a click listener for the ad link and a
 * long-click listener for saving the image.
 */
package com.lordanor.wkb.ad.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.lordanor.wkb.R;
import com.lordanor.wkb.util.RoundedCornerTransformation;

import org.json.JSONException;
import org.json.JSONObject;

class AdPagerAdapter extends PagerAdapter {

	final MainAdPop pop;

	AdPagerAdapter(MainAdPop adPop) {
		this.pop = adPop;
	}

	@Override
	public int getCount() {
		// no pages when the ad data could not be parsed
		return pop.views == null ? 0 : pop.views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pop.views.get(position);
		view.findViewById(R.id.iv_item).setOnClickListener(new PopImageClickListener(AdPagerAdapter.this));
		ImageView iv = (ImageView) view.findViewById(R.id.iv_item);

		try {
			RequestOptions options = new RequestOptions()
					.transform(new RoundedCornerTransformation(pop, 5));

			// This is always image 0 of the images array. A missing key throws JSONException, and
			// the page is then still added, but without an image or long-click handler.
			String imageUrl = ((JSONObject) pop.adData.getJSONArray("images").get(0)).getString("url");
			RequestBuilder<Drawable> builder = Glide.with(pop).load(imageUrl);
			builder.apply(options);
			builder.into(iv);
			iv.setOnLongClickListener(new PopImageLongClickListener(AdPagerAdapter.this, imageUrl));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		container.addView(view);
		return view;
	}

}
