/*
 * Checks the home screen and the pages reached from it, under Robolectric. It covers the home
 * figures drawn from stored bets, the rate dialog and its timing preferences, and the bookmaker
 * and tipster list pages with their name dialogs. It also covers settings, the about dialog and
 * back navigation. Tests store data through the support helpers before starting MainActivity, then
 * click, answer dialogs or recreate the activity. They then read texts, colors, preferences, table
 * counts and started intents.
 */
package com.minerex.betstack;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.minerex.betstack.data.BetStatus;
import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.ui.settings.SettingsActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.minerex.betstack.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeAndListsTest {

    @Test
    public void homeShowsCountsYieldProfitAndTheWonLostPie() {
        int bookmaker = bookmaker("A");
        tipster("T");
        bet(bookmaker, null, 1, 10, 2.0, BetStatus.WIN, DateTime.now());
        bet(bookmaker, null, 1, 10, 2.0, BetStatus.LOSS, DateTime.now());
        multibet(bookmaker, null, 10, BetStatus.WIN, DateTime.now(), 1.5, 2.0);
        // The app is marked as rated, so no rate dialog appears and the null dialog check below
        // holds.
        App.instance.preferences.setUserRatedApp(true);

        MainActivity main = startMain();

        assertEquals("1", text(main, R.id.bookmaker_count));
        assertEquals("1", text(main, R.id.tipster_count));
        // Picks count the two singles and the multibet as one, not its two legs, which makes 3.
        assertEquals("3", text(main, R.id.picks_count));
        // staked 30, returned 20 + 30
        assertEquals("+67%", text(main, R.id.yield_percent));
        // Yield is 20 / 30 = 66.7 percent, shown rounded as +67. The won share of the pie, 2 of 3,
        // is shown cut rather than rounded, as +66. Profit 50 - 30 = +20 shows in the primary
        // color.
        assertEquals("+20", text(main, R.id.profit_rate));
        assertEquals(main.getResources().getColor(R.color.primary), ((TextView) main.findViewById(R.id.profit_rate)).getCurrentTextColor());
        assertEquals("+66%", text(main, R.id.win));
        assertEquals("-33%", text(main, R.id.lost));
        // With settled bets the real pie shows and its preview stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.chart_preview).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeShowsALossInRed() {
        bet(bookmaker("A"), null, 1, 10, 2.0, BetStatus.LOSS, DateTime.now());
        MainActivity main = startMain();
        assertEquals("-100%", text(main, R.id.yield_percent));
        assertEquals("-10", text(main, R.id.profit_rate));
        // One lost bet of 10 gives yield -100 and profit -10, and the yield label turns red.
        assertEquals(main.getResources().getColor(R.color.bd_red_color), ((TextView) main.findViewById(R.id.yield_label)).getCurrentTextColor());
    }

    @Test
    public void rateDialogComesAfterFiveDaysAndStoresEachAnswer() {
        long sixDaysAgo = DateTime.now().minusDays(6).getMillis();
        // Dating the last attempt six days back passes the five-day wait, so starting home shows
        // the dialog.
        App.instance.preferences.setLastUserRateAttemptDateMillis(sixDaysAgo);
        MainActivity main = startMain();

        answerDialog(DialogInterface.BUTTON_NEUTRAL); // Later
        assertFalse(App.instance.preferences.getUserRatedApp());
        // Later keeps the app unrated but restamps the attempt, which restarts the wait.
        assertTrue(App.instance.preferences.getLastUserRateAttemptDateMillis() > sixDaysAgo);

        // four days later nothing is asked
        App.instance.preferences.setLastUserRateAttemptDateMillis(DateTime.now().minusDays(4).getMillis());
        // The last dialog shown is kept, to prove that no new one appears inside the wait.
        Dialog shown = ShadowDialog.getLatestDialog();
        showHomeAgain(main);
        assertEquals(shown, ShadowDialog.getLatestDialog());

        App.instance.preferences.setLastUserRateAttemptDateMillis(sixDaysAgo);
        showHomeAgain(main);
        answerDialog(DialogInterface.BUTTON_POSITIVE); // Rate now
        assertTrue(App.instance.preferences.getUserRatedApp());
        // Rate now marks the app rated and opens the store page through the market scheme.
        assertEquals("market://details?id=com.minerex.betstack", nextStartedActivity().getData().toString());

        App.instance.preferences.setUserRatedApp(false);
        App.instance.preferences.setLastUserRateAttemptDateMillis(sixDaysAgo);
        showHomeAgain(main);
        answerDialog(DialogInterface.BUTTON_NEGATIVE); // No thanks
        // No thanks also marks the app rated, so the dialog is not shown again.
        assertTrue(App.instance.preferences.getUserRatedApp());

        // with no store app, the store's web page opens in a new task
        App.instance.preferences.setUserRatedApp(false);
        App.instance.preferences.setLastUserRateAttemptDateMillis(sixDaysAgo);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.minerex.betstack");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Shadows.shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With activity checks on, starting an intent that nothing resolves throws. Only the web
        // address has a resolver, registered above, so the market intent fails and the web page is
        // opened instead.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        showHomeAgain(main);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, nextStartedActivity().getData());
    }

    /**
     * Going to the bookmakers page and pressing back shows home again, which runs the rate check
     * once more. The idle lets the page change finish.
     */
    private static void showHomeAgain(MainActivity main) {
        click(main, R.id.bookmakers_button);
        main.onBackPressed();
        idleFor(200);
    }

    @Test
    public void bookmakersAddRenameDeleteAndOpenTheWizard() {
        listPage(R.id.bookmakers_button, "bookmaker", R.id.bookmaker_preview);
    }

    @Test
    public void tipstersAddRenameDeleteAndOpenTheWizard() {
        listPage(R.id.tipsters_button, "tipster", R.id.tipster_preview);
    }

    private void listPage(int pageButton, String table, int wizardPreview) {
        MainActivity main = startMain();
        click(main, pageButton);
        // The empty name is rejected, so three tries store two records.
        for (String name : new String[]{"Alpha", "", "Beta"}) {
            click(main, R.id.add_button);
            typeInDialog(main, R.id.name, name);
            clickInDialog(main, R.id.ok_button);
        }
        assertEquals(2, count(table));
        assertNotNull(row(main, R.id.recycler_view, "Alpha"));

        // Edit opens the name dialog filled with the current name. Saving Gamma replaces the Beta
        // row.
        rowAction(row(main, R.id.recycler_view, "Beta"), R.id.action_edit);
        assertEquals("Beta", ((TextView) inDialog(main, R.id.name)).getText().toString());
        typeInDialog(main, R.id.name, "Gamma");
        clickInDialog(main, R.id.ok_button);
        assertNull(row(main, R.id.recycler_view, "Beta"));

        int alpha = named(table, "Alpha");
        // Alpha gets a bet and a multibet in whichever role the table plays. The tipster case also
        // needs a bookmaker, made as "B".
        if (table.equals("bookmaker")) {
            bet(alpha, null, 1, 5, 1.5, 0, DateTime.now());
            multibet(alpha, null, 5, 0, DateTime.now(), 1.5, 2);
        } else {
            bet(bookmaker("B"), alpha, 1, 5, 1.5, 0, DateTime.now());
            multibet(named("bookmaker", "B"), alpha, 5, 0, DateTime.now(), 1.5, 2);
        }
        rowAction(row(main, R.id.recycler_view, "Alpha"), R.id.action_delete);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count(table));
        // Confirming the delete also removes the bet and the multibet linked to Alpha.
        assertEquals(0, count("bet"));
        assertEquals(0, count("multibet"));
        assertNull(row(main, R.id.recycler_view, "Alpha"));

        row(main, R.id.recycler_view, "Gamma").performClick();
        idleFor(200);
        assertEquals(main.getString(R.string.new_bet), text(main, R.id.main_title));
        // A row click opens the new-bet wizard with that record already chosen.
        assertEquals("Gamma", text(main, wizardPreview));
    }

    @Test
    public void nameDialogsKeepTheirRecordWhenTheScreenIsRecreated() {
        for (String table : new String[]{"bookmaker", "tipster"}) {
            // A controller is built here, instead of using startMain, so the activity can be
            // recreated as after a rotation.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch()).setup();
            idleFor(200);
            MainActivity main = controller.get();
            click(main, table.equals("bookmaker") ? R.id.bookmakers_button : R.id.tipsters_button);
            click(main, R.id.add_button);
            // The add dialog is open during recreation and survives it, so its cancel button is
            // found in the new activity.
            main = controller.recreate().get();
            idleFor(200);
            clickInDialog(main, R.id.cancel_button);

            click(main, R.id.add_button);
            typeInDialog(main, R.id.name, "Alpha");
            clickInDialog(main, R.id.ok_button);
            int alpha = named(table, "Alpha");
            rowAction(row(main, R.id.recycler_view, "Alpha"), R.id.action_edit);
            main = controller.recreate().get();
            idleFor(200);
            // The edit dialog keeps the record's name across recreation. Saving still renames the
            // same id rather than adding a record.
            assertEquals("Alpha", ((TextView) inDialog(main, R.id.name)).getText().toString());
            typeInDialog(main, R.id.name, "Gamma");
            clickInDialog(main, R.id.ok_button);
            assertEquals(1, count(table));
            assertEquals(alpha, named(table, "Gamma"));
        }
    }

    @Test
    public void settingsSaveCancelAndOffStaysOff() {
        MainActivity main = startMain();
        SettingsActivity settings = openSettings(main);
        // The default of 5 minutes shows as radioButton2 checked.
        assertTrue(((RadioButton) settings.findViewById(R.id.radioButton2)).isChecked());
        settings.findViewById(R.id.radioButton4).performClick();
        settings.findViewById(R.id.save_btn).performClick();
        assertEquals(15, App.instance.preferences.getMinutesToRemindForBet());
        // Save stores 15 for radioButton4 and closes settings.
        assertTrue(settings.isFinishing());

        settings = openSettings(main);
        assertTrue(((RadioButton) settings.findViewById(R.id.radioButton4)).isChecked());
        settings.findViewById(R.id.radioButton3).performClick();
        settings.findViewById(R.id.cancel_btn).performClick();
        // Cancel drops the radioButton3 choice, so the stored 15 stays.
        assertEquals(15, App.instance.preferences.getMinutesToRemindForBet());

        settings = openSettings(main);
        settings.findViewById(R.id.radioButton1).performClick();
        settings.findViewById(R.id.save_btn).performClick();
        // the app starts again: Off is kept, and a due bet is not reminded
        RuntimeEnvironment.getApplication().onCreate();
        // Running onCreate again acts as a restart. The stored 0 for Off is kept, not reset to 5.
        assertEquals(0, App.instance.preferences.getMinutesToRemindForBet());
        assertTrue(((RadioButton) openSettings(main).findViewById(R.id.radioButton1)).isChecked());
        // A bet due in one minute is stored, yet with reminders Off the receiver posts no
        // notification.
        bet(bookmaker("A"), null, 1, 5, 1.5, 0, DateTime.now().plusMinutes(1));
        new BDReminderReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        assertEquals(0, org.robolectric.Shadows.shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size());
    }

    private static SettingsActivity openSettings(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.settings, 0);
        // The settings menu item starts SettingsActivity, and the test builds that activity from
        // the intent it captured.
        return Robolectric.buildActivity(SettingsActivity.class, nextStartedActivity()).setup().get();
    }

    @Test
    public void aboutShowsAndLinksAndCloses() {
        MainActivity main = startMain();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.about, 0);
        idleFor(100);
        assertEquals(main.getString(R.string.label_about_email), ((TextView) inDialog(main, R.id.email)).getText().toString());
        clickInDialog(main, R.id.facebook_button);
        // The link button in the about dialog starts a view intent.
        assertEquals(Intent.ACTION_VIEW, nextStartedActivity().getAction());
        clickInDialog(main, R.id.ok_button);
        // OK dismisses the about dialog fragment, so its tag is no longer found.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("bd_about_dialog"));
    }

    @Test
    public void backReturnsToHomeAndHomeLeavesToTheLauncher() {
        MainActivity main = startMain();
        for (int page : new int[]{R.id.bookmakers_button, R.id.tipsters_button, R.id.stats_button}) {
            click(main, page);
            main.onBackPressed();
            idleFor(200);
            assertEquals(main.getString(R.string.app_name), text(main, R.id.main_title));
        }
        main.onBackPressed();
        // Back on home starts the launcher's home intent instead of finishing the activity.
        assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
