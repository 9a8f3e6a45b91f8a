/*
 * Checks the statistics pages, the statistics collector and bet reminders, under Robolectric. A
 * shared helper stores settled bets across two sports, leagues, bookmakers, tipsters, months and
 * odds ranges, plus one unsettled bet. The page tests read each tab's list and pie, and the
 * collector test checks grouped sums and sort orders. The reminder test fires the scheduled alarm,
 * reads the posted notifications and opens one against a service stub.
 */
package com.minerex.betstack;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.BetStatus;
import com.minerex.betstack.data.League;
import com.minerex.betstack.data.Multibet;
import com.minerex.betstack.data.StatisticsCollector;
import com.minerex.betstack.data.StatisticsRow;
import com.minerex.betstack.database.DbRecord;
import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.utils.chart.PieChart;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import service.ServiceStub;

import static com.minerex.betstack.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatisticsAndRemindersTest {

    /**
     * These two dates fill the month tab.
     */
    private static final DateTime NOV = new DateTime(2026, 11, 10, 18, 30);
    private static final DateTime DEC = new DateTime(2026, 12, 5, 20, 0);

    /**
     * Saving fills league.id, which is returned so it can be set on a bet.
     */
    private static int league(String name) {
        League league = new League();
        league.name = name;
        DbRecord.saveOrUpdate(league);
        return league.id;
    }

    /** Two sports, leagues, stakes, bookmakers, tipsters, odds ranges and months, settled. */
    private static void storeSettledBets() {
        int b1 = bookmaker("B1");
        int t1 = tipster("T1");
        Bet s1 = bet(b1, t1, 1, 2, 1.4, BetStatus.WIN, NOV);
        Bet s2 = bet(bookmaker("B2"), tipster("T2"), 3, 5, 2.5, BetStatus.LOSS, DEC);
        s1.leagueId = league("L1");
        // The league is set after the bet is stored, so update is needed to write it.
        s1.update();
        s2.leagueId = league("L2");
        s2.update();
        // The legs at 1.5 and 1.2 give this won multibet an odd of 1.8, at stake 2.
        multibet(b1, t1, 2, BetStatus.WIN, NOV, 1.5, 1.2);
        // The unsettled bet is left out of the statistics, so its stake and odd of 9 change none
        // of the expected values.
        bet(b1, t1, 1, 9, 9, BetStatus.UNSETTLED, NOV);
    }

    private static List<String> names(List<StatisticsRow> rows) {
        List<String> names = new ArrayList<>();
        for (StatisticsRow row : rows)
            names.add(row.dataName);
        return names;
    }

    @Test
    public void everyTabShowsItsRowsAndPie() throws Exception {
        storeSettledBets();
        MainActivity main = startMain();
        click(main, R.id.stats_button);
        idleFor(300);
        ViewPager pager = (ViewPager) find(main, R.id.view_pager);
        TabLayout tabs = (TabLayout) find(main, R.id.tab_layout);
        // There are seven tabs, one per grouping, in the same order as the expected lists.
        assertEquals(7, tabs.getTabCount());

        // each tab lists its rows by name, descending
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("Tennis", "Soccer", "Combo bet"),
                Arrays.asList("L2", "L1", "Combo bet"),
                Arrays.asList("5/10", "2/10"),
                Arrays.asList("B2", "B1"),
                Arrays.asList("2.00 - 2.99", "1.50 - 1.99", "1.01 - 1.49"),
                Arrays.asList("Nov 2026", "Dec 2026"),
                Arrays.asList("T2", "T1"));
        // On the odds tab, 2.5 falls in 2.00 - 2.99, the multibet's 1.8 in 1.50 - 1.99 and 1.4 in
        // 1.01 - 1.49.
        for (int tab = 0; tab < 7; tab++) {
            tabs.getTabAt(tab).select();
            idleFor(300);
            View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
            RecyclerView list = page.findViewById(R.id.recycler_view);
            // Under Robolectric the list has no child views until it is measured and laid out. A
            // height of 4000 px leaves room for every row.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++)
                rows.add(((TextView) list.getChildAt(i).findViewById(R.id.data_name)).getText().toString());
            assertEquals(expected.get(tab), rows);
            // The pie has one slice per row.
            assertEquals(rows.size(), slices(page.findViewById(R.id.chart)));
            assertEquals(View.GONE, page.findViewById(R.id.chart_preview).getVisibility());
        }
    }

    @Test
    public void pagesRecreatedByTheSystemKeepTheirType() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch()).setup();
        idleFor(200);
        click(controller.get(), R.id.stats_button);
        // Recreated while on the statistics page, the restored page still shows the sports title.
        MainActivity main = controller.recreate().get();
        idleFor(300);
        assertTrue(texts(main.getWindow().getDecorView(), new ArrayList<>()).contains(main.getString(R.string.stats_by_sports)));
    }

    @Test
    public void withoutSettledBetsThePreviewPieShows() throws Exception {
        bet(bookmaker("B"), null, 1, 2, 1.5, BetStatus.UNSETTLED, NOV);
        MainActivity main = startMain();
        nav(main, R.id.nav_statistics);
        idleFor(300);
        assertEquals(View.VISIBLE, find(main, R.id.chart_preview).getVisibility());
        // With no settled bet, the preview pie shows with 3 slices.
        assertEquals(3, slices(find(main, R.id.chart)));
    }

    private static int slices(View chart) throws Exception {
        // The slice list is a private field of PieChart, so it is read by reflection.
        Field field = PieChart.class.getDeclaredField("slices");
        field.setAccessible(true);
        return ((List<?>) field.get(chart)).size();
    }

    @Test
    public void collectorGroupsSumsAndSorts() {
        storeSettledBets();
        List<StatisticsRow> bookmakers = StatisticsCollector.getByBookmakers(null, true);
        StatisticsRow b1 = bookmakers.get(0);
        assertEquals("B1", b1.dataName);
        // B1 holds the single and the multibet but not its unsettled bet. Both won, so the win
        // rate is 100.
        assertEquals(2, b1.betsCount);
        assertEquals(100, b1.winRate, 0);
        // 2 at 1.4 and 2 at 1.5 x 1.2 returned 2.8 + 3.6
        assertEquals(2.4, b1.profit, 1e-9);
        // Staked 4 and profit 2.4 give yield 60 percent, and the average odd is (1.4 + 1.8) / 2 =
        // 1.6.
        assertEquals(60, b1.yield, 1e-9);
        assertEquals(1.6, b1.oddsAverage, 1e-9);
        assertEquals(2, b1.stakeAverage, 1e-9);
        StatisticsRow b2 = bookmakers.get(1);
        assertEquals(0, b2.winRate, 0);
        // B2's one loss of 5 gives profit -5 and yield -100.
        assertEquals(-5, b2.profit, 1e-9);
        assertEquals(-100, b2.yield, 1e-9);

        // With no clause, the second argument flips the order: true put B1 first, false puts B2
        // first.
        assertEquals(Arrays.asList("B2", "B1"), names(StatisticsCollector.getByBookmakers(null, false)));
        String[][] byClause = {
                {"B2", "B1"}, // 1 bets count
                {"B2", "B1"}, // 2 win rate
                {"B2", "B1"}, // 3 profit
                {"B2", "B1"}, // 4 yield
                {"B1", "B2"}, // 5 average odd
                {"B1", "B2"}, // 6 average stake
        };
        // With true, each clause sorts ascending by its value. B2 comes first for count (1 vs 2),
        // win rate, profit and yield. B1 comes first for average odd (1.6 vs 2.5) and average
        // stake (2 vs 5).
        for (int clause = 1; clause <= 6; clause++)
            assertEquals("clause " + clause, Arrays.asList(byClause[clause - 1]), names(StatisticsCollector.getByBookmakers(clause, true)));
        // Clause 6 with false sorts by average stake descending, so 5 comes before 2.
        assertEquals(Arrays.asList("5/10", "2/10"), names(StatisticsCollector.getByStakes(6, false)));
        // bets with no tipster are left out
        bet(bookmaker("B3"), null, 1, 2, 1.4, BetStatus.WIN, NOV);
        assertEquals(Arrays.asList("T1", "T2"), names(StatisticsCollector.getByTipsters(null, true)));
        // a half loss refunds half the stake: 4 at 3.0 returns 2
        bet(bookmaker("B4"), null, 1, 4, 3.0, BetStatus.HALF_LOSS, NOV);
        List<StatisticsRow> withHalfLoss = StatisticsCollector.getByBookmakers(null, true);
        // Stake 4 returning 2 gives a profit of -2.
        assertEquals(-2, withHalfLoss.get(names(withHalfLoss).indexOf("B4")).profit, 1e-9);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getAllNotifications();
    }

    /**
     * Takes the next scheduled alarm and checks its 30 second repeat. It then sends the alarm's
     * pending intent and idles so the receiver's work completes.
     */
    private static void fireAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(30000, alarm.getIntervalMs());
        alarm.operation.send();
        idleFor(100);
    }

    @Test
    public void remindersNotifyDueBetsOnceAndOpenMyBets() throws Exception {
        // Bets due within 10 minutes are reminded.
        App.instance.preferences.setMinutesToRemindForBet(10);
        int book = bookmaker("B");
        Bet soon = bet(book, null, 1, 2, 1.5, BetStatus.UNSETTLED, DateTime.now().plusMinutes(5));
        // This bet is due in 30 minutes, outside the window, so the first alarm does not notify
        // it.
        Bet later = bet(book, null, 1, 2, 2.5, BetStatus.UNSETTLED, DateTime.now().plusMinutes(30));

        fireAlarm();
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Home 1.5 - Away 1.5", notification.extras.getString(Notification.EXTRA_TITLE));
        // The reminded bet is flagged as shown, so the second alarm adds no notification.
        assertTrue(Bet.getById(Bet.class, "bet", "id", soon.id).reminderShown);
        fireAlarm();
        assertEquals(1, notifications().size());

        // a multibet leg and the later bet come due together
        multibet(book, null, 2, BetStatus.UNSETTLED, DateTime.now().plusMinutes(3), 1.7);
        // Moving the later bet to 8 minutes brings it into the window together with the new leg
        // due in 3.
        later.date = DateTime.now().plusMinutes(8);
        later.update();
        fireAlarm();
        assertEquals(2, notifications().size());
        Notification both = notifications().get(1);
        assertEquals("2 " + RuntimeEnvironment.getApplication().getString(R.string.multiple_bets_notification_title),
                both.extras.getString(Notification.EXTRA_TITLE));
        // Several due bets share one notification: the title gives their count and the text joins
        // their names with commas.
        assertEquals("Home 2.5 - Away 2.5, Home 1.7 - Away 1.7", both.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the older notification still opens its bet
        assertFalse(Shadows.shadowOf(notification.contentIntent).isCanceled());

        // The stub answers as the service while the notification is opened. It is stopped in
        // finally, so it stops even when an assertion fails.
        ServiceStub stub = startStub(1);
        try {
            Intent open = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
            // Opening the saved intent shows the bets list with the reminded bet's row blinking.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
            idleFor(300);
            assertEquals(main.getString(R.string.bets), text(main, R.id.main_title));
            assertEquals(1, Shadows.shadowOf(row(main, R.id.bets_recycler_view, "Home 1.5 - Away 1.5")).getAnimations().size());
            // Waits until the stub has received an action with this code.
            idleUntil(() -> stub.actions.stream().anyMatch(action -> "102".equals(action.get("action"))));
        } finally {
            stub.stop();
        }
    }
}
