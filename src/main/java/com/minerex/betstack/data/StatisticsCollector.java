/*
 * Computes betting statistics per group. Each public get* method fetches single-bet and multibet
 * ids with every filter argument null, then loads each one through UIBet.getById or
 * UIMultibet.getById. It groups them by one attribute: sport, league, stake, bookmaker, odds band,
 * month or tipster. calculateByGroup turns each group into a StatisticsRow, and sortByClause
 * orders the finished list. Each method builds a fresh ColorGenerator sized to its group count,
 * and calculateByGroup draws one color per row. Colors therefore follow the order the groups are
 * visited, not the sorted order.
 */
package com.minerex.betstack.data;

import android.graphics.Color;
import android.util.SparseArray;

import com.minerex.betstack.utils.ColorGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StatisticsCollector {

    /**
     * Parsed with Color.parseColor in every get* method to seed that call's ColorGenerator.
     */
    private static String BASE_COLOR_HEX = "#4ACFA5";

    /**
     * Single bets are keyed by their sport id, and every multibet by -1. SparseArray keeps keys in
     * ascending order, so the multibet group, when present, is visited first and takes the first
     * color. A sport id missing from sportsNames gives that row a null name, since SparseArray.get
     * returns null for an absent key.
     */
    public static List<StatisticsRow> getBySport(
            SparseArray<String> sportsNames,
            String multiBetLabel,
            Integer byClause,
            boolean ascending
    ) {

        List<Integer> bets = Bet.getBetsSingleHistory(null, null, null, null);
        List<Integer> multiBets = Multibet.getBetsMultiHistory(null, null, null, null);
        SparseArray<List<IBet>> bySport = new SparseArray<>();

        for (Integer betId : bets) {
            UIBet bet = UIBet.getById(betId);
            int sportId = bet.sport.id;
            List<IBet> sportBets = bySport.get(sportId);

            if (sportBets == null) {
                sportBets = new ArrayList<>();
            }

            sportBets.add(bet);
            // put is what stores a freshly created list; for a list already in the map it just
            // stores the same list again.
            bySport.put(sportId, sportBets);
        }

        for (Integer multiBetId : multiBets) {
            UIMultibet multiBet = UIMultibet.getById(multiBetId);
            // Multibets are not split by sport here, so all of them share the key -1, which the
            // naming step below maps to multiBetLabel.
            int sportId = -1;

            List<IBet> sportBets = bySport.get(sportId);

            if (sportBets == null) {
                sportBets = new ArrayList<>();
            }

            sportBets.add(multiBet);
            bySport.put(sportId, sportBets);
        }

        int baseColor = Color.parseColor(BASE_COLOR_HEX);
        // The generator is sized to the final group count before any row is built, so it knows how
        // many colors calculateByGroup will draw.
        ColorGenerator colorGenerator = new ColorGenerator(baseColor, bySport.size());

        List<StatisticsRow> res = new ArrayList<>();

        for (int i = 0; i < bySport.size(); ++i) {
            int sportId = bySport.keyAt(i);
            List<IBet> sportBets = bySport.get(sportId);
            String sportName = (sportId > -1) ? sportsNames.get(sportId) : multiBetLabel;
            StatisticsRow sportItem = calculateByGroup(colorGenerator, sportName, sportBets);
            res.add(sportItem);
        }

        // Sorting runs after colors are assigned, so a row keeps its color whichever clause is
        // chosen.
        sortByClause(res, byClause, ascending);
        return res;
    }

    /**
     * Same flow as getBySport, keyed by the bet's league id. Single bets with a league id of 0 or
     * less are left out of every row, and all multibets are pooled under -1 with multiBetsLabel as
     * their name.
     */
    public static List<StatisticsRow> getByLeague(
            String multiBetsLabel,
            Integer byClause,
            boolean ascending
    ) {
        List<Integer> bets = Bet.getBetsSingleHistory(null, null, null, null);
        List<Integer> multiBets = Multibet.getBetsMultiHistory(null, null, null, null);
        SparseArray<List<IBet>> byLeague = new SparseArray<>();

        for (Integer betId : bets) {
            UIBet bet = UIBet.getById(betId);
            int leagueId = bet.data.leagueId;

            // Dropping non-positive ids means the only key below 1 is the multibet key -1, which
            // the name test below relies on.
            if (leagueId <= 0) {
                continue;
            }

            List<IBet> leagueBets = byLeague.get(leagueId);

            if (leagueBets == null) {
                leagueBets = new ArrayList<>();
            }

            leagueBets.add(bet);
            byLeague.put(leagueId, leagueBets);
        }

        for (Integer multiBetId : multiBets) {
            UIMultibet multiBet = UIMultibet.getById(multiBetId);
            int leagueId = -1;

            List<IBet> leagueBets = byLeague.get(leagueId);

            if (leagueBets == null) {
                leagueBets = new ArrayList<>();
            }

            leagueBets.add(multiBet);
            byLeague.put(leagueId, leagueBets);
        }

        int baseColor = Color.parseColor(BASE_COLOR_HEX);
        ColorGenerator colorGenerator = new ColorGenerator(baseColor, byLeague.size());

        List<StatisticsRow> res = new ArrayList<>();

        for (int i = 0; i < byLeague.size(); ++i) {
            int leagueId = byLeague.keyAt(i);
            List<IBet> leagueBets = byLeague.get(leagueId);
            // Every key is either -1 or positive, so this test separates the multibet row from
            // real leagues. Real league names cost one league-table lookup per row.
            String leagueName = leagueId > -1
                    ? League.getById(League.class, "league", "id", leagueId).name
                    : multiBetsLabel;

            StatisticsRow leagueItem = calculateByGroup(colorGenerator, leagueName, leagueBets);
            res.add(leagueItem);
        }

        sortByClause(res, byClause, ascending);
        return res;
    }

    /**
     * Groups single bets and multibets together by stake, and labels each row as that stake over
     * ten.
     */
    public static List<StatisticsRow> getByStakes(Integer byClause, boolean ascending) {
        List<Integer> bets = Bet.getBetsSingleHistory(null, null, null, null);
        List<Integer> multiBets = Multibet.getBetsMultiHistory(null, null, null, null);
        SparseArray<List<IBet>> byStake = new SparseArray<>();

        for (Integer betId : bets) {
            UIBet bet = UIBet.getById(betId);
            // The cast drops the fraction toward zero: stakes of 7 and 7.9 both land in group 7,
            // shown as 7/10.
            int stake = (int) bet.getStake();
            List<IBet> stakeBets = byStake.get(stake);

            if (stakeBets == null) {
                stakeBets = new ArrayList<>();
            }

            stakeBets.add(bet);
            byStake.put(stake, stakeBets);
        }

        for (Integer multiBetId : multiBets) {
            UIMultibet multiBet = UIMultibet.getById(multiBetId);
            int stake = (int) multiBet.getStake();

            List<IBet> stakeBets = byStake.get(stake);

            if (stakeBets == null) {
                stakeBets = new ArrayList<>();
            }

            stakeBets.add(multiBet);
            byStake.put(stake, stakeBets);
        }

        int baseColor = Color.parseColor(BASE_COLOR_HEX);
        ColorGenerator colorGenerator = new ColorGenerator(baseColor, byStake.size());

        List<StatisticsRow> res = new ArrayList<>();

        // SparseArray visits keys in ascending order, so rows are built from the lowest stake up
        // and colored in that order before sorting.
        for (int i = 0; i < byStake.size(); ++i) {
            int stakeValue = byStake.keyAt(i);
            String stakeStringValue = String.format(Locale.getDefault(), "%d/10", stakeValue);
            List<IBet> stakeBets = byStake.get(stakeValue);

            StatisticsRow stakeItem = calculateByGroup(colorGenerator, stakeStringValue, stakeBets);
            res.add(stakeItem);
        }

        sortByClause(res, byClause, ascending);
        return res;
    }

    /**
     * Unlike the sport and league methods, multibets here carry their own bookmaker id. They are
     * pooled with single bets of the same bookmaker, and each row's name comes from one
     * bookmaker-table lookup.
     */
    public static List<StatisticsRow> getByBookmakers(Integer byClause, boolean ascending) {
        List<Integer> bets = Bet.getBetsSingleHistory(null, null, null, null);
        List<Integer> multiBets = Multibet.getBetsMultiHistory(null, null, null, null);
        SparseArray<List<IBet>> byBookmaker = new SparseArray<>();

        for (Integer betId : bets) {
            UIBet bet = UIBet.getById(betId);
            int bookmakerId = bet.data.bookmakerId;
            List<IBet> bookmakerBets = byBookmaker.get(bookmakerId);

            if (bookmakerBets == null) {
                bookmakerBets = new ArrayList<>();
            }

            bookmakerBets.add(bet);
            byBookmaker.put(bookmakerId, bookmakerBets);
        }

        for (Integer multiBetId : multiBets) {
            UIMultibet multiBet = UIMultibet.getById(multiBetId);
            int bookmakerId = multiBet.multiBet.bookmakerId;

            List<IBet> bookmakerBets = byBookmaker.get(bookmakerId);

            if (bookmakerBets == null) {
                bookmakerBets = new ArrayList<>();
            }

            bookmakerBets.add(multiBet);
            byBookmaker.put(bookmakerId, bookmakerBets);
        }

        int baseColor = Color.parseColor(BASE_COLOR_HEX);
        ColorGenerator colorGenerator = new ColorGenerator(baseColor, byBookmaker.size());

        List<StatisticsRow> res = new ArrayList<>();

        for (int i = 0; i < byBookmaker.size(); ++i) {
            int bookmakerId = byBookmaker.keyAt(i);
            List<IBet> bookmakerBets = byBookmaker.get(bookmakerId);
            String bookmakerName = Bookmaker
                    .getById(Bookmaker.class, "bookmaker", "id", bookmakerId)
                    .name;

            StatisticsRow bookmakerItem = calculateByGroup(colorGenerator, bookmakerName, bookmakerBets);
            res.add(bookmakerItem);
        }

        sortByClause(res, byClause, ascending);
        return res;
    }

    public static List<StatisticsRow> getByOddsRange(Integer byClause, boolean ascending) {
        List<Integer> bets = Bet.getBetsSingleHistory(null, null, null, null);
        List<Integer> multiBets = Multibet.getBetsMultiHistory(null, null, null, null);
        SparseArray<List<IBet>> byOdds = new SparseArray<>();

        for (Integer betId : bets) {
            UIBet bet = UIBet.getById(betId);
            double odd = bet.getOdd();
            int rangeId = 0;

            // Each line overwrites rangeId only when its interval holds the odd, and the intervals
            // do not overlap, so the result is the single matching band. For example, 1.8 passes
            // only the [1.5, 2) test and gets secondRange, and 1.5 itself also goes to
            // secondRange. An odd of 1 or less matches no test and stays in group 0.
            rangeId = (odd > 1 && odd < 1.5) ? OddsRange.firstRange : rangeId;
            rangeId = (odd >= 1.5 && odd < 2) ? OddsRange.secondRange : rangeId;
            rangeId = (odd >= 2 && odd < 3) ? OddsRange.thirdRange : rangeId;
            rangeId = (odd >= 3 && odd < 5) ? OddsRange.fourthRange : rangeId;
            rangeId = (odd >= 5) ? OddsRange.fifthRange : rangeId;

            List<IBet> rangeBets = byOdds.get(rangeId);

            if (rangeBets == null) {
                rangeBets = new ArrayList<>();
            }

            rangeBets.add(bet);
            byOdds.put(rangeId, rangeBets);
        }

        for (Integer multiBetId : multiBets) {
            UIMultibet multiBet = UIMultibet.getById(multiBetId);
            double odd = multiBet.getOdd();
            int rangeId = 0;

            // Multibets are banded by exactly the same bounds, so a multibet and a single bet with
            // equal odds share a group.
            rangeId = (odd > 1 && odd < 1.5) ? OddsRange.firstRange : rangeId;
            rangeId = (odd >= 1.5 && odd < 2) ? OddsRange.secondRange : rangeId;
            rangeId = (odd >= 2 && odd < 3) ? OddsRange.thirdRange : rangeId;
            rangeId = (odd >= 3 && odd < 5) ? OddsRange.fourthRange : rangeId;
            rangeId = (odd >= 5) ? OddsRange.fifthRange : rangeId;

            List<IBet> rangeBets = byOdds.get(rangeId);

            if (rangeBets == null) {
                rangeBets = new ArrayList<>();
            }

            rangeBets.add(multiBet);
            byOdds.put(rangeId, rangeBets);
        }

        int baseColor = Color.parseColor(BASE_COLOR_HEX);
        ColorGenerator colorGenerator = new ColorGenerator(baseColor, byOdds.size());

        List<StatisticsRow> res = new ArrayList<>();

        for (int i = 0; i < byOdds.size(); ++i) {
            int rangeId = byOdds.keyAt(i);
            List<IBet> rangeBets = byOdds.get(rangeId);
            // The label for each key, group 0 included when any odd fell below the first band,
            // comes from OddsRange.getName.
            String rangeLabel = OddsRange.getName(rangeId);

            StatisticsRow rangeItem = calculateByGroup(colorGenerator, rangeLabel, rangeBets);
            res.add(rangeItem);
        }

        sortByClause(res, byClause, ascending);
        return res;
    }

    /**
     * Groups by a text key built from a date: bet.data.date for single bets and multiBet.createdAt
     * for multibets. The key doubles as the row name.
     */
    public static List<StatisticsRow> getByMonths(Integer byClause, boolean ascending) {
        List<Integer> bets = Bet.getBetsSingleHistory(null, null, null, null);
        List<Integer> multiBets = Multibet.getBetsMultiHistory(null, null, null, null);
        // A HashMap is used because the keys are strings. Its iteration order is not defined, so
        // which color a month receives has no link to its place in time.
        Map<String, List<IBet>> byMonth = new HashMap<>();

        for (Integer betId : bets) {
            UIBet bet = UIBet.getById(betId);
            // The key joins the "MMM" month text with the year, so the same month in two years
            // forms two groups. Because the key is also the name, the default name sort orders
            // these rows as text, not by time.
            String key = String.format(Locale.getDefault(), "%s %d", bet.data.date.toString("MMM"), bet.data.date.getYear());
            List<IBet> monthBets = byMonth.get(key);

            if (monthBets == null) {
                monthBets = new ArrayList<>();
            }

            monthBets.add(bet);
            byMonth.put(key, monthBets);
        }

        for (Integer multiBetId : multiBets) {
            UIMultibet multiBet = UIMultibet.getById(multiBetId);
            String key = String.format(
                    Locale.getDefault(),
                    "%s %d",
                    multiBet.multiBet.createdAt.toString("MMM"),
                    multiBet.multiBet.createdAt.getYear()
            );

            List<IBet> monthBets = byMonth.get(key);

            if (monthBets == null) {
                monthBets = new ArrayList<>();
            }

            monthBets.add(multiBet);
            byMonth.put(key, monthBets);
        }

        int baseColor = Color.parseColor(BASE_COLOR_HEX);
        ColorGenerator colorGenerator = new ColorGenerator(baseColor, byMonth.size());

        List<StatisticsRow> res = new ArrayList<>();

        for (String monthKey : byMonth.keySet()) {
            List<IBet> monthBets = byMonth.get(monthKey);
            StatisticsRow monthStats = calculateByGroup(colorGenerator, monthKey, (monthBets));
            res.add(monthStats);
        }

        sortByClause(res, byClause, ascending);
        return res;
    }

    /**
     * Turns one group into a row in a single pass over its bets. result sums what was returned,
     * and profit is result minus the total staked. Callers only pass lists they have added at
     * least one bet to, so betsCount is at least 1 and the divisions by it are defined.
     */
    private static StatisticsRow calculateByGroup(
            ColorGenerator colorGenerator,
            String dataName,
            List<IBet> bets
    ) {
        int betsCount = bets.size();
        int won = 0;
        // result is the total amount returned to the player. A loss adds nothing, so its whole
        // stake counts as lost.
        double result = 0d;
        double stakesSum = 0d;
        double oddsSum = 0d;

        for (IBet bet : bets) {
            oddsSum += bet.getOdd();
            stakesSum += bet.getStake();

            // Only the statuses listed below add to result or to won. Any other status, not only a
            // loss, adds nothing, so its full stake counts against profit.
            switch (bet.getStatus()) {
                // Half the stake is refunded and the other half lost. For stake 10 that is 5
                // returned, so profit is -5.
                case BetStatus.HALF_LOSS:
                    result += bet.getStake() / 2;
                    break;
                // A void returns its stake, so profit is zero. It still counts in betsCount and
                // not in won, which lowers the win rate.
                case BetStatus.VOID:
                    result += bet.getStake();
                    break;
                // Half the stake wins at the odd and half is refunded. Stake 10 at odd 2 returns
                // 5*2+5 = 15, a profit of 5, and counts as a win.
                case BetStatus.HALF_WIN:
                    result += bet.getStake() / 2 * bet.getOdd() + bet.getStake() / 2;
                    won++;
                    break;
                case BetStatus.WIN:
                    // Stake 10 at odd 2 returns 20, a profit of 10.
                    result += bet.getStake() * bet.getOdd();
                    won++;
                    break;
            }
        }

        StatisticsRow groupStats = new StatisticsRow();
        groupStats.dataName = dataName;
        groupStats.betsCount = betsCount;
        // Integer division truncates before the value is stored as a double: 2 wins out of 3 bets
        // gives 200/3 = 66, not 66.67.
        groupStats.winRate = won * 100 / betsCount;
        groupStats.profit = result - stakesSum;
        // Yield is profit as a percent of the money staked: a profit of 5 on stakes of 30 gives
        // about 16.67.
        groupStats.yield = groupStats.profit / stakesSum * 100;
        groupStats.oddsAverage = oddsSum / betsCount;
        groupStats.stakeAverage = stakesSum / betsCount;
        // Each call draws the next color, so rows are colored in the order their caller builds
        // them.
        groupStats.color = colorGenerator.getNext();

        return groupStats;
    }

    /**
     * Sorts in place. byClause null or 0 sorts by name; 1 by bet count, 2 by win rate, 3 by
     * profit, 4 by yield, 5 by average odd and 6 by average stake. Descending order comes from
     * swapping which row supplies each operand rather than negating the result. Any other clause
     * returns 0 for every pair, and since Collections.sort is stable the list keeps its current
     * order.
     */
    private static void sortByClause(List<StatisticsRow> items, Integer byClause, final boolean ascending) {
        Collections.sort(items, (lhs, rhs) -> {
            if (byClause == null || byClause == 0) {
                String key1 = ascending ? lhs.dataName : rhs.dataName;
                String key2 = ascending ? rhs.dataName : lhs.dataName;
                // String.compareTo orders by character code, so upper-case names sort before
                // lower-case ones.
                return key1.compareTo(key2);
            }

            switch (byClause) {
                case 1:
                    int betsCount1 = ascending ? lhs.betsCount : rhs.betsCount;
                    int betsCount2 = ascending ? rhs.betsCount : lhs.betsCount;
                    // Subtraction is a valid comparison here because both counts are non-negative
                    // list sizes, so their difference cannot overflow.
                    return betsCount1 - betsCount2;

                case 2:
                    // The cast truncates the difference, so win rates less than one point apart
                    // would compare equal. calculateByGroup only stores whole numbers, so equal
                    // results here mean equal rates.
                    return (int) ((ascending ? lhs.winRate : rhs.winRate)
                            - (ascending ? rhs.winRate : lhs.winRate));
                case 3:
                    return Double.compare(ascending ? lhs.profit : rhs.profit,
                            ascending ? rhs.profit : lhs.profit);

                case 4:
                    return Double.compare(ascending ? lhs.yield : rhs.yield,
                            ascending ? rhs.yield : lhs.yield);

                case 5:
                    return Double.compare(ascending ? lhs.oddsAverage : rhs.oddsAverage,
                            ascending ? rhs.oddsAverage : lhs.oddsAverage);

                case 6:
                    return Double.compare(ascending ? lhs.stakeAverage : rhs.stakeAverage,
                            ascending ? rhs.stakeAverage : lhs.stakeAverage);
            }

            return 0;
        });
    }

    /**
     * Single bets and multibets both carry a nullable tipster id. Bets without one are left out,
     * and the rest share a group per tipster, named by one tipster-table lookup per row.
     */
    public static List<StatisticsRow> getByTipsters(Integer byClause, boolean ascending) {
        List<Integer> bets = Bet.getBetsSingleHistory(null, null, null, null);
        List<Integer> multiBets = Multibet.getBetsMultiHistory(null, null, null, null);
        SparseArray<List<IBet>> byTipster = new SparseArray<>();

        for (Integer betId : bets) {
            UIBet bet = UIBet.getById(betId);
            Integer tipsterId = bet.data.tipsterId;

            // The SparseArray calls below unbox this Integer to an int key, which would throw on
            // null, so null ids must be skipped first.
            if (tipsterId == null) {
                continue;
            }

            List<IBet> tipsterBets = byTipster.get(tipsterId);

            if (tipsterBets == null) {
                tipsterBets = new ArrayList<>();
            }

            tipsterBets.add(bet);
            byTipster.put(tipsterId, tipsterBets);
        }

        for (Integer multiBetId : multiBets) {
            UIMultibet multiBet = UIMultibet.getById(multiBetId);
            Integer tipsterId = multiBet.multiBet.tipsterId;

            if (tipsterId == null) {
                continue;
            }

            List<IBet> tipsterBets = byTipster.get(tipsterId);

            if (tipsterBets == null) {
                tipsterBets = new ArrayList<>();
            }

            tipsterBets.add(multiBet);
            byTipster.put(tipsterId, tipsterBets);
        }

        int baseColor = Color.parseColor(BASE_COLOR_HEX);
        ColorGenerator colorGenerator = new ColorGenerator(baseColor, byTipster.size());

        List<StatisticsRow> res = new ArrayList<>();

        for (int i = 0; i < byTipster.size(); ++i) {
            int tipsterId = byTipster.keyAt(i);
            List<IBet> tipsterBets = byTipster.get(tipsterId);

            String tipsterName = Tipster
                    .getById(Tipster.class, "tipster", "id", tipsterId)
                    .name;


            StatisticsRow tipsterItem = calculateByGroup(colorGenerator, tipsterName, tipsterBets);
            res.add(tipsterItem);
        }

        sortByClause(res, byClause, ascending);
        return res;
    }
}
