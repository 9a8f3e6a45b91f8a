/*
 * Checks the money rules behind the stored totals, under Robolectric. Each test stores bets or
 * multibets through the support helpers and then reads the static totals of Bet and Multibet:
 * staked, returned, profit, yield and counts by status. The last test reads the preference values
 * the app holds once it has started.
 */
package com.minerex.betstack;

import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.BetStatus;
import com.minerex.betstack.data.Multibet;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.minerex.betstack.AppTestSupport.bet;
import static com.minerex.betstack.AppTestSupport.bookmaker;
import static com.minerex.betstack.AppTestSupport.multibet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BetRulesTest {

    /**
     * All six statuses, unsettled included, so a loop can store one bet per status and the sums
     * show which statuses count.
     */
    private static final int[] ALL_STATUSES = {BetStatus.UNSETTLED, BetStatus.LOSS, BetStatus.HALF_LOSS,
            BetStatus.VOID, BetStatus.HALF_WIN, BetStatus.WIN};

    @Test
    public void singleTotalsCountSettledSinglesByStatus() {
        int bookmaker = bookmaker("A");
        // Six bets of stake 10 at odd 2.0 are stored, one per status. The unsettled one adds
        // nothing, so the settled stakes sum to 5 × 10 = 50.
        for (int status : ALL_STATUSES)
            bet(bookmaker, null, 1, 10, 2.0, status, DateTime.now());
        // a multibet leg is no single bet
        Bet leg = bet(bookmaker, null, 1, 10, 2.0, BetStatus.WIN, DateTime.now());
        // A multibet id turns the bet into a leg, and update must run for the change to reach the
        // table that the totals read.
        leg.multibetId = 99;
        leg.update();

        assertEquals(50, Bet.getAllStaked(), 1e-9);
        // loss 0, half loss 5, void 10, half win 15, win 20
        assertEquals(50, Bet.getAllReturned(), 1e-9);
        // Returned 50 minus staked 50 gives profit 0, and yield, profit over staked, is 0 / 50 =
        // 0.
        assertEquals(0, Bet.getProfit(), 1e-9);
        assertEquals(0, Bet.getYield(), 1e-9);
    }

    @Test
    public void multibetTotalsUseTheProductOfTheLegsOdds() {
        int bookmaker = bookmaker("A");
        // Each multibet has legs at 1.5 and 2.0, so its odd is 3.0. A half win returns half the
        // stake at 3.0 plus the other half back: 15 + 5 = 20.
        for (int status : ALL_STATUSES)
            multibet(bookmaker, null, 10, status, DateTime.now(), 1.5, 2.0);

        assertEquals(50, Multibet.getAllStaked(), 1e-9);
        // loss 0, half loss 5, void 10, half win 20, win 30
        assertEquals(65, Multibet.getAllReturned(), 1e-9);
        // Profit is 65 - 50 = 15, and yield is 15 / 50 = 30 percent.
        assertEquals(15, Multibet.getProfit(), 1e-9);
        assertEquals(30, Multibet.getYield(), 1e-9);
    }

    @Test
    public void nothingStakedGivesNoYield() {
        bet(bookmaker("A"), null, 1, 10, 2.0, BetStatus.UNSETTLED, DateTime.now());
        // The only bet is unsettled, so nothing is staked and yield comes back as exactly 0 rather
        // than a division by zero.
        assertEquals(0, Bet.getYield(), 0);
        assertEquals(0, Multibet.getYield(), 0);
    }

    @Test
    public void countByStatesCountsBetsAndMultibets() {
        int bookmaker = bookmaker("A");
        bet(bookmaker, null, 1, 10, 2.0, BetStatus.WIN, DateTime.now());
        bet(bookmaker, null, 1, 10, 2.0, BetStatus.HALF_WIN, DateTime.now());
        bet(bookmaker, null, 1, 10, 2.0, BetStatus.LOSS, DateTime.now());
        multibet(bookmaker, null, 10, BetStatus.WIN, DateTime.now(), 1.5, 2.0);

        // States are passed as varargs and counted together. The two settled singles match, while
        // the multibet's own win adds nothing here.
        assertEquals(3, Bet.getCountByStates(BetStatus.HALF_WIN, BetStatus.WIN));
        assertEquals(1, Bet.getCountByStates(BetStatus.LOSS));
        // the multibet's two legs are unsettled rows of the bet table
        assertEquals(2, Bet.getCountByStates(BetStatus.UNSETTLED));
    }

    @Test
    public void preferencesDefaultsAfterTheStart() {
        BDPreferences preferences = App.instance.preferences;
        assertEquals(5, preferences.getMinutesToRemindForBet());
        assertEquals(-1, preferences.getUserTermsAndConditionsId());
        assertFalse(preferences.getUserRatedApp());
        // The last rate attempt is stamped during start, so it is not left at 0.
        assertNotEquals(0, preferences.getLastUserRateAttemptDateMillis());
        assertNull(preferences.getLocale());
        assertEquals(0, preferences.getStakeValue(), 0);
    }
}
