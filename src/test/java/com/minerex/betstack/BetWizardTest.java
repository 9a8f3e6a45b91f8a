/*
 * Drives the new-bet wizard of MainActivity as a user would, under Robolectric. Helpers open the
 * wizard with a bookmaker, tipster and stake made through the create dialogs, then fill wizard
 * rows through the date and sport dialogs and typed fields. The tests then save, edit, copy or
 * cancel, and read back the stored bets, multibets and names. One row becomes a single bet, while
 * two or more rows become one multibet whose legs share the bookmaker, tipster and stake.
 */
package com.minerex.betstack;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.League;
import com.minerex.betstack.data.Multibet;
import com.minerex.betstack.data.Team;
import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.ui.common.bd_auto_complete_view.BDAutoCompleteAdapter;
import com.minerex.betstack.ui.common.bd_auto_complete_view.BDAutoCompleteView;
import com.minerex.betstack.utils.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.minerex.betstack.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BetWizardTest {

    /**
     * Every filled row picks this date, and saved bets are compared against it, so it must come
     * back unchanged from the date and time dialogs.
     */
    private static final DateTime START = new DateTime(2026, 12, 20, 18, 30);

    /**
     * Wizard rows are the children of bets_container in order: index 0 is the first row, and the
     * add button appends at the end.
     */
    private static View wizardRow(MainActivity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.bets_container)).getChildAt(index);
    }

    /**
     * Sets the text directly, with no key events; the wizard reads the field's text when saving.
     */
    private static void type(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    private static void fillRow(MainActivity main, int index, String home, String away, String odd) {
        View row = wizardRow(main, index);
        // The date and sport buttons open dialogs. Idling 100 ms lets the main looper show each
        // dialog before the helper answers it.
        row.findViewById(R.id.date_time_button).performClick();
        idleFor(100);
        pickDate(main, START);
        row.findViewById(R.id.sport_button).performClick();
        idleFor(100);
        // Picking "Tennis" is stored as sport 3, as the saved-bet test checks.
        pickInListDialog(main, "Tennis");
        type(row, R.id.league, "ATP");
        type(row, R.id.home_team, home);
        type(row, R.id.away_team, away);
        type(row, R.id.pick, "Home");
        type(row, R.id.odd, odd);
    }

    /** New bet tab, a new bookmaker and tipster through the create dialogs, stake 2. */
    private static MainActivity openNewBet() {
        MainActivity main = startMain();
        // When no bookmaker or tipster exists yet, each button opens a create dialog. Typing a
        // name and pressing OK stores the record and selects it in the wizard.
        nav(main, R.id.nav_new_bet);
        click(main, R.id.bookmaker_button);
        typeInDialog(main, R.id.name, "Book");
        clickInDialog(main, R.id.ok_button);
        click(main, R.id.tipster_button);
        typeInDialog(main, R.id.name, "Tip");
        clickInDialog(main, R.id.ok_button);
        ((TextView) main.findViewById(R.id.stake)).setText("2");
        return main;
    }

    @Test
    public void newSingleBetIsSavedAndBlinksInMyBets() {
        MainActivity main = openNewBet();
        assertEquals("Book", text(main, R.id.bookmaker_preview));
        fillRow(main, 0, "Nadal", "Federer", "1.85");
        click(main, R.id.save_button);

        // A successful save shows a toast and switches the screen to the bets list, whose title is
        // checked next.
        assertEquals(main.getString(R.string.your_bet_was_successfully_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.bets), text(main, R.id.main_title));
        Bet bet = Bet.getMySingleBets().get(0);
        assertEquals(START, bet.date);
        assertEquals(3, bet.sport);
        assertEquals(1.85, bet.odd, 0);
        assertEquals(2, bet.stake, 0);
        // named looks up a record id by table and name, so the bet must point at the record made
        // in the dialog. The tipster id is a nullable Integer, hence the boxing.
        assertEquals(named("bookmaker", "Book"), bet.bookmakerId);
        assertEquals(Integer.valueOf(named("tipster", "Tip")), bet.tipsterId);
        assertEquals(named("team", "Federer"), (int) bet.awayTeamId);
        View row = row(main, R.id.bets_recycler_view, "Nadal - Federer");
        // The new bet's row carries one animation, the blink that marks it in the list.
        assertEquals(1, Shadows.shadowOf(row).getAnimations().size());
    }

    @Test
    public void aTimeSkippedByTheClockChangeTakesTheNextHour() {
        // The default Joda zone is global, so it is saved here and restored in finally; otherwise
        // the changed zone would outlast this test.
        DateTimeZone zone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.forID("America/Sao_Paulo"));
        try {
            MainActivity main = openNewBet();
            View row = wizardRow(main, 0);
            row.findViewById(R.id.date_time_button).performClick();
            idleFor(100);
            // there the clocks went from 00:00 to 01:00 on 4 Nov 2018
            ((DatePicker) inDialog(main, R.id.date_picker)).updateDate(2018, 10, 4);
            ((TimePicker) inDialog(main, R.id.time_picker)).setHour(0);
            ((TimePicker) inDialog(main, R.id.time_picker)).setMinute(0);
            // DatePicker months count from zero, so the 10 set above matches the 11 given to
            // DateTime in the expected value. The picked midnight does not exist in that zone, and
            // the preview shows the next hour instead.
            clickInDialog(main, R.id.ok_button);
            assertEquals(DateUtils.getOSFormattedDateTime(main, new DateTime(2018, 11, 4, 1, 0)),
                    ((TextView) row.findViewById(R.id.date_time_preview)).getText().toString());
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }

    @Test
    public void storedNamesAreSuggestedAndReused() {
        MainActivity main = openNewBet();
        fillRow(main, 0, "Nadal", "Federer", "1.85");
        click(main, R.id.save_button);

        // With a bookmaker now stored, the bookmaker button offers a list to pick from, not the
        // create dialog.
        nav(main, R.id.nav_new_bet);
        click(main, R.id.bookmaker_button);
        pickInListDialog(main, "Book");
        ((TextView) main.findViewById(R.id.stake)).setText("3");
        // fillRow types another away name first. The steps below replace it with the suggestion
        // for "Fed", so only two teams end up stored.
        fillRow(main, 0, "Nadal", "Djokovic", "2.10");
        // the user types "Fed" in the away field and picks the suggestion
        BDAutoCompleteView away = wizardRow(main, 0).findViewById(R.id.away_team);
        away.setText("Fed");
        // The adapter filters on the typed text. Idling lets the filtering finish before counting,
        // and exactly one stored team matches.
        BDAutoCompleteAdapter suggestions = (BDAutoCompleteAdapter) away.getAdapter();
        idleFor(100);
        assertEquals(1, suggestions.getCount());
        View suggestion = suggestions.getView(0, null, null);
        // Picking a suggestion is simulated in two steps: the field takes the suggestion's text,
        // then the item click listener runs as the dropdown would call it.
        away.setText(((TextView) suggestion).getText());
        away.getOnItemClickListener().onItemClick(null, suggestion, 0, 0);
        click(main, R.id.save_button);

        // Names are reused rather than stored twice. There are two bets but one league, one pick
        // and two teams, and the repeated league and team reach a use count of at least 2.
        assertEquals(2, count("bet"));
        assertEquals(2, count("team"));
        assertEquals(1, count("league"));
        assertEquals(1, count("pick"));
        assertTrue(League.getByValue("ATP").usesCount >= 2);
        assertTrue(Team.getByValue("Federer").usesCount >= 2);
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSaved() {
        MainActivity main = startMain();
        nav(main, R.id.nav_new_bet);
        // Saving an untouched wizard marks each required field with an error and stores nothing.
        click(main, R.id.save_button);

        View row = wizardRow(main, 0);
        assertNotNull(((TextView) main.findViewById(R.id.bookmaker_preview)).getError());
        assertNotNull(((TextView) main.findViewById(R.id.stake)).getError());
        for (int id : new int[]{R.id.date_time_preview, R.id.sport_preview, R.id.home_team, R.id.odd})
            assertNotNull(((TextView) row.findViewById(id)).getError());
        // The league field shows no error, so a league is not required.
        assertNull(((TextView) row.findViewById(R.id.league)).getError());
        assertEquals(0, count("bet"));

        // With the only row deleted the slip holds no bets, and save answers with a toast instead
        // of field errors.
        row.findViewById(R.id.delete_button).performClick();
        click(main, R.id.save_button);
        assertEquals(main.getString(R.string.please_add_bets), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("bet"));
    }

    /**
     * Saves two rows at odds 1.5 and 2, the second added with the add button; the multibet tests
     * start from this.
     */
    private static MainActivity saveMultibet() {
        MainActivity main = openNewBet();
        fillRow(main, 0, "Nadal", "Federer", "1.5");
        click(main, R.id.add_button);
        fillRow(main, 1, "Murray", "Wawrinka", "2");
        click(main, R.id.save_button);
        return main;
    }

    @Test
    public void twoRowsMakeOneMultibet() {
        MainActivity main = saveMultibet();

        List<Multibet> multibets = Multibet.getMyMultiBets();
        assertEquals(1, multibets.size());
        // Legs are found by the multibet id. Each one copies the bookmaker, tipster and stake 2
        // that were set once in the wizard.
        List<Bet> legs = Bet.getAllForMultiBet(multibets.get(0).id);
        assertEquals(2, legs.size());
        for (Bet leg : legs) {
            assertEquals(multibets.get(0).bookmakerId, leg.bookmakerId);
            assertEquals(multibets.get(0).tipsterId, leg.tipsterId);
            assertEquals(2, leg.stake, 0);
        }
        assertEquals(0, Bet.getMySingleBets().size());
        View row = row(main, R.id.bets_recycler_view, main.getString(R.string.combo_bet));
        // The combo row shows the product of the leg odds, 1.5 × 2 = 3, with three decimals in the
        // default locale's format.
        assertTrue(texts(row, new java.util.ArrayList<>()).contains(String.format("%.3f", 3.0)));
    }

    @Test
    public void editChangesTheSameBet() {
        MainActivity main = openNewBet();
        fillRow(main, 0, "Nadal", "Federer", "1.85");
        click(main, R.id.save_button);
        // The id is kept to prove that editing updates this record instead of storing a new one.
        int id = Bet.getMySingleBets().get(0).id;

        rowAction(row(main, R.id.bets_recycler_view, "Nadal - Federer"), R.id.action_edit);
        assertEquals(main.getString(R.string.edit_bet), text(main, R.id.main_title));
        assertEquals("Book", text(main, R.id.bookmaker_preview));
        // Edit mode fills the wizard from the stored bet and shows the stake with two decimals.
        assertEquals(String.format("%.2f", 2.0), text(main, R.id.stake));
        View row = wizardRow(main, 0);
        assertEquals("Federer", ((TextView) row.findViewById(R.id.away_team)).getText().toString());
        type(row, R.id.odd, "2.5");
        click(main, R.id.save_button);

        assertEquals(1, count("bet"));
        // There is still one bet row, and the same id now holds the new odd.
        assertEquals(2.5, Bet.getById(Bet.class, "bet", "id", id).odd, 0);
    }

    @Test
    public void editingAMultibetDeletesRemovedLegsAndAddsNewOnes() {
        MainActivity main = saveMultibet();
        int multibetId = Multibet.getMyMultiBets().get(0).id;

        rowAction(row(main, R.id.bets_recycler_view, main.getString(R.string.combo_bet)), R.id.action_edit);
        // Edit mode loads one wizard row per leg.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.bets_container)).getChildCount());
        // Deleting row 0 drops the first leg. The remaining row moves to index 0, so the newly
        // added row is index 1.
        wizardRow(main, 0).findViewById(R.id.delete_button).performClick();
        click(main, R.id.add_button);
        fillRow(main, 1, "Thiem", "Zverev", "3");
        click(main, R.id.save_button);

        assertEquals(1, count("multibet"));
        assertEquals(2, count("bet"));
        List<Bet> legs = Bet.getAllForMultiBet(multibetId);
        assertEquals(2, legs.size());
        // the removed row's leg is gone, the added row's leg is there
        assertNull(Bet.getById(Bet.class, "bet", "home_team_id", Team.getByValue("Nadal").id));
        assertNotNull(Bet.getById(Bet.class, "bet", "home_team_id", Team.getByValue("Thiem").id));
    }

    @Test
    public void copyStoresANewBetAndLeavesTheOriginal() {
        MainActivity main = openNewBet();
        fillRow(main, 0, "Nadal", "Federer", "1.85");
        click(main, R.id.save_button);
        Bet original = Bet.getMySingleBets().get(0);

        rowAction(row(main, R.id.bets_recycler_view, "Nadal - Federer"), R.id.action_copy);
        assertEquals(main.getString(R.string.copy_bet), text(main, R.id.main_title));
        View row = wizardRow(main, 0);
        // Copy mode keeps the teams but clears the date, so the preview shows the select prompt
        // until a new date is picked.
        assertEquals(main.getString(R.string.select_date_time), ((TextView) row.findViewById(R.id.date_time_preview)).getText().toString());
        assertEquals("Nadal", ((TextView) row.findViewById(R.id.home_team)).getText().toString());
        row.findViewById(R.id.date_time_button).performClick();
        idleFor(100);
        pickDate(main, START.plusDays(1));
        click(main, R.id.save_button);

        assertEquals(2, count("bet"));
        // The original still holds START, so the copy went into a second row.
        Bet stored = Bet.getById(Bet.class, "bet", "id", original.id);
        assertEquals(START, stored.date);
        assertEquals(original.homeTeamId, stored.homeTeamId);
    }

    @Test
    public void cancelReturnsToThePageThatOpenedTheWizard() {
        MainActivity main = startMain();
        nav(main, R.id.nav_new_bet);
        // Cancel in a wizard opened from the navigation lands on the bets list.
        click(main, R.id.cancel_button);
        assertEquals(main.getString(R.string.bets), text(main, R.id.main_title));

        bookmaker("Gamma");
        click(main, R.id.nav_home);
        click(main, R.id.bookmakers_button);
        // A bookmaker row opens the wizard, and idling 200 ms lets the page change finish before
        // cancelling.
        row(main, R.id.recycler_view, "Gamma").performClick();
        idleFor(200);
        click(main, R.id.cancel_button);
        assertEquals(main.getString(R.string.app_name), text(main, R.id.main_title));
    }
}
