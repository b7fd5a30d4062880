/*
 * Pages through images whose URLs arrive as a JSON array string in the intent, one
 * SeeImageFragment per entry. It starts at the given index and shows a "current/total" counter.
 * initView's order matters: views are found first, then the intent is parsed, then fragments are
 * built from the parsed array, and last the pager is set up, which reads both the fragments and
 * the index.
 */
package com.lordanor.wkb.offline.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.offline.fragment.SeeImageFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SeeMedia extends BaseActivity {

    private JSONArray urlArray;
    private ViewPager vp;
    private List<Fragment> fragments;
    private TextView tv_index;
    /**
     * Start page from the intent, 0 by default, and the counter's value before any swipe.
     */
    private int index;


    @Override
    protected int getLayoutId() {
        return R.layout.act_see_media;
    }

    @Override
    public void initView() {
        super.initView();
        findView();
        getIntentData();
        initFragment();
        initViewPager();
    }

    private void findView() {
        vp = (ViewPager) findViewById(R.id.vp);
        tv_index = (TextView) findViewById(R.id.tv_index);
    }

    /**
     * get intent data
     */
    private void getIntentData() {
        Intent intent = getIntent();
        String jsonStr = intent.getStringExtra("json");
        index = intent.getIntExtra("index", 0);
        try {
            // If parsing fails, urlArray stays null and initFragment then throws
            // NullPointerException on length().
            urlArray = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initFragment() {
        fragments = new ArrayList<>();
        for(int i = 0; i < urlArray.length(); i ++ ) {
            try {
                // An entry that getString can't read is logged and skipped, so the page count can
                // be smaller than the array length.
                fragments.add(SeeImageFragment.newInstance(urlArray.getString(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViewPager() {
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // The page count is the number of fragments built, not the JSON array length.
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        vp.setCurrentItem(index);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener was added after setCurrentItem and gets no callback for the start page, so
        // the counter is set directly here.
        updateIndex(index);
    }

    private void updateIndex(int index) {
        // Shows a 1-based position; for example, position 0 of 5 fragments reads "1/5".
        tv_index.setText((index + 1) + "/" + fragments.size());
    }
}
