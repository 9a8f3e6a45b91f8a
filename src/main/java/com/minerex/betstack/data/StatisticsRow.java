/*
 * Plain holder for one group's computed statistics and chart color, filled by StatisticsCollector.
 */
package com.minerex.betstack.data;

public class StatisticsRow {

    public String dataName;
    public int color;
    public int betsCount;
    public double profit;
    public double winRate;
    public double yield;
    public double stakeAverage;
    public double oddsAverage;
}
