/*
 * Pager adapter that serves a fixed list of fragments and a matching list of titles, both supplied
 * by the caller. The lists are stored by reference, so the caller's lists and this adapter share
 * the same data. The page count comes from the title list, so both lists must have the same length
 * and order.
 */
package com.lordanor.wkb.setting.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.R;

import java.util.List;

public class MoTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> mListFragment;
    private List<String> mListTitle;
    private Context mContext;

    public MoTabAdapter(Context context, FragmentManager fm, List<Fragment> list, List<String> title) {
        super(fm);
        this.mListFragment = list;
        this.mListTitle = title;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // If there are fewer fragments than titles, getItem throws IndexOutOfBoundsException for
        // the missing positions.
        return mListTitle.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mListFragment.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Because position is always below getCount, the modulo returns position unchanged; for
        // example, 2 % 3 = 2.
        return mListTitle.get(position % mListTitle.size());
    }


    public View getTabView(int i) {
        // Inflating with a null root means the layout_ parameters on custom_tab's root view are
        // not applied.
        View v = LayoutInflater.from(mContext).inflate(R.layout.custom_tab, null);
        TextView tv = v.findViewById(R.id.resource_tab_title);
        tv.setText(mListTitle.get(i));
        return v;
    }

}
