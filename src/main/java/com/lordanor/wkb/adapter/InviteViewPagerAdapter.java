/*
 * Pages a list of fragments passed to the constructor through a FragmentPagerAdapter; a null list
 * yields zero pages, and getItem returns the fragment at the page index.
 */
package com.lordanor.wkb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class InviteViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public InviteViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragments = fragmentList;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


}
