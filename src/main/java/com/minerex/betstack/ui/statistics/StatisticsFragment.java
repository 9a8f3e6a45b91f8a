/*
 * Hosts seven statistics pages, one per StatisticsType, in a ViewPager linked to a TabLayout. A
 * page-change listener resumes the newly selected page and pauses the previous one. onShown
 * returns the pager to the first page and makes sure it is resumed. This matters because a page
 * fetches its data only when resumed.
 */
package com.minerex.betstack.ui.statistics;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minerex.betstack.R;
import com.minerex.betstack.ui.common.BackPressListener;
import com.minerex.betstack.ui.common.UIFragment;
import com.minerex.betstack.utils.TaskUtils;

import java.util.ArrayList;
import java.util.List;

public class StatisticsFragment extends UIFragment {

    private StatisticsFragmentsAdapter fragmentAdapter;
    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.view_pager);

        // Titles and fragments are added in the same order, so index i in both lists names the
        // same grouping. Reorder them together.
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.sports));
        tabTitles.add(getString(R.string.leagues));
        tabTitles.add(getString(R.string.stakes));
        tabTitles.add(getString(R.string.bookmakers));
        tabTitles.add(getString(R.string.odds));
        tabTitles.add(getString(R.string.months));
        tabTitles.add(getString(R.string.tipsters));

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(StatisticsByTypeFragment.newInstance(StatisticsType.sports));
        fragments.add(StatisticsByTypeFragment.newInstance(StatisticsType.leagues));
        fragments.add(StatisticsByTypeFragment.newInstance(StatisticsType.stakes));
        fragments.add(StatisticsByTypeFragment.newInstance(StatisticsType.bookmakers));
        fragments.add(StatisticsByTypeFragment.newInstance(StatisticsType.odds));
        fragments.add(StatisticsByTypeFragment.newInstance(StatisticsType.months));
        fragments.add(StatisticsByTypeFragment.newInstance(StatisticsType.tipsters));

        // Keeps up to two pages on each side of the current one alive. Views of pages further away
        // may be destroyed and recreated.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Index of the last selected page, used to pause the right fragment. It starts at 0,
            // the pager's initial page.
            int currentPosition = 0;

            // The new page is resumed before the old one is paused. Both casts hold because every
            // fragment added above implements IViewPagerFragment.
            @Override
            public void onPageSelected(int newPosition) {
                ((IViewPagerFragment) fragmentAdapter.getItem(newPosition)).onResumeFragment();
                ((IViewPagerFragment) fragmentAdapter.getItem(currentPosition)).onPauseFragment();
                currentPosition = newPosition;
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The adapter is built from the activity's support fragment manager, the prebuilt fragment
        // list and the matching titles.
        fragmentAdapter = new StatisticsFragmentsAdapter(getActivity().getSupportFragmentManager(), fragments, tabTitles);
        mViewPager.setAdapter(fragmentAdapter);

        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);

        return view;
    }

    @Override
    public void backPressed(BackPressListener.IBackPressArgs args) {
        // Like the other pages, back returns to the home page.
        args.processed = true;
        activity.showHomePage();
    }

    @Override
    public void onShown(Object argument) {
        super.onShown(argument);
        // setCurrentItem fires onPageSelected, which resumes page 0, only when another page is
        // current, so otherwise page 0 is resumed here directly.
        TaskUtils.postOnMain(() -> {
            if (mViewPager.getCurrentItem() != 0)
                mViewPager.setCurrentItem(0);
            else
                ((IViewPagerFragment) fragmentAdapter.getItem(0)).onResumeFragment();
        });
    }

}
