/*
 * Groupings the statistics screen offers, one pager page each.
 */
package com.minerex.betstack.ui.statistics;

public enum StatisticsType {
    sports, leagues, stakes, bookmakers, odds, months, tipsters
}
