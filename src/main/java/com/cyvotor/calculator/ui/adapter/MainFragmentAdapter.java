/*
 * Pages the main screen's fragments, each titled by the string at the same index. getCount comes
 * from the fragment array, so the titles array needs at least as many entries.
 */
package com.cyvotor.calculator.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The main screen's tabs: one fragment and one title each.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments;
    private final String[] titles;

    public MainFragmentAdapter(FragmentManager manager, Fragment[] fragments, String[] titles) {
        super(manager);
        // Both arrays are kept rather than copied, so instantiateItem's writes show up in the
        // caller's fragment array.
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for this only when the manager holds no fragment for the
        // position.
        return fragments[position];
    }

    /**
     * After a recreation the pager reuses the restored fragments: the array holds those.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
