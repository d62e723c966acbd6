/*
 * Holds the fragments and titles of the order tabs in two lists filled together by addFragment, so
 * index i of one always matches index i of the other.
 */
package com.talbedor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the order tabs; the tab order is the order of addFragment calls.
 */
public class MyOrdersViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> fragmentTitleList = new ArrayList<>();

    public MyOrdersViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * getCount reads the list size, so pages should be added before the adapter is set on a pager,
     * or be followed by notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        fragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * A distinct id per fragment: the pager tags its fragments by this id, so a new adapter's pages
     * (the search tab, the tabs rebuilt in another language) are not swapped for the previous
     * adapter's fragment of the same position.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragmentList.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitleList.get(position);
    }
}
