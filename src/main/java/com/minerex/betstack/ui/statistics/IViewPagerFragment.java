/*
 * Hooks a pager host calls when a page is selected or left.
 */
package com.minerex.betstack.ui.statistics;

public interface IViewPagerFragment {

    void onResumeFragment();

    void onPauseFragment();

}
