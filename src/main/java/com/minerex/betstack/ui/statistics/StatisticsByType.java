/*
 * Builds one statistics snapshot for a chosen grouping. It records the type, totals the single-bet
 * and multibet history counts, and fills the rows from whichever StatisticsCollector query matches
 * the type.
 */
package com.minerex.betstack.ui.statistics;

import android.util.SparseArray;

import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.Multibet;
import com.minerex.betstack.data.StatisticsCollector;
import com.minerex.betstack.data.StatisticsRow;

import java.util.List;

public class StatisticsByType {

    public StatisticsType type;
    public List<StatisticsRow> data;
    public int allBetsCount;

    static public StatisticsByType createByType(StatisticsType type, SparseArray<String> sportNames, String comboBetLabel) {
        StatisticsByType result = new StatisticsByType();
        result.type = type;

        // This is the total of both histories. The fragment divides each row's bet count by it to
        // size pie slices.
        result.allBetsCount = Bet.getBetsHistoryCount() + Multibet.getMultiBetsHistoryCount();

        // Each of the seven constants has its own case, and every query is passed null and false.
        // A constant added without a case would leave data null, and a null type throws
        // NullPointerException at the switch.
        switch (type) {
            case sports:
                result.data = StatisticsCollector.getBySport(sportNames, comboBetLabel, null, false);
                break;
            case leagues:
                result.data = StatisticsCollector.getByLeague(comboBetLabel, null, false);
                break;
            case stakes:
                result.data = StatisticsCollector.getByStakes(null, false);
                break;
            case bookmakers:
                result.data = StatisticsCollector.getByBookmakers(null, false);
                break;
            case odds:
                result.data = StatisticsCollector.getByOddsRange(null, false);
                break;
            case months:
                result.data = StatisticsCollector.getByMonths(null, false);
                break;
            case tipsters:
                result.data = StatisticsCollector.getByTipsters(null, false);
                break;
        }

        return result;
    }

}
