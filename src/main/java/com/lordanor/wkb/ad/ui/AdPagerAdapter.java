package com.lordanor.wkb.ad.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import c.e.a.c_2;
import c.e.a.i_2;
import c.e.a.q.f_2;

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
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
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
			f_2 options = new f_2()
					.b(new RoundedCornerTransformation(pop, 5));

			String imageUrl = ((JSONObject) pop.adData.getJSONArray("images").get(0)).getString("url");
			i_2<Drawable> builder = c_2.a(pop).a(imageUrl);
			builder.a(options);
			builder.a(iv);
			iv.setOnLongClickListener(new PopImageLongClickListener(AdPagerAdapter.this, imageUrl));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		container.addView(view);
		return view;
	}

}
