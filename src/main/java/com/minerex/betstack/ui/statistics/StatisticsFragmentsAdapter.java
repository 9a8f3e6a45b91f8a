/*
 * Serves a view pager from two parallel lists. The fragment at a position is the page, and the
 * title at the same position is its tab label. Only the fragment list sets the page count.
 */
package com.minerex.betstack.ui.statistics;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the given fragments under the given titles, position for position.
 */
public class StatisticsFragmentsAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final List<String> titles;

    public StatisticsFragmentsAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles list must be at least as long as the fragments list, or asking for a later
        // page's label throws.
        return titles.get(position);
    }
}
