/*
 * Helpers that drive the app in Robolectric as a user would and fill its database directly.
 * Launching starts SplashScreenActivity and returns the intent it starts. Waiting always runs the
 * main looper, either for a set time or until a condition holds. View lookups skip hidden
 * subtrees, and dialog lookups search the newest fragment first. Clicks and typing are followed by
 * a short idle so the app's response is in place.
 */
package com.minerex.betstack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.support.design.widget.BottomNavigationView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogItem;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.Bookmaker;
import com.minerex.betstack.data.Multibet;
import com.minerex.betstack.data.Team;
import com.minerex.betstack.data.Tipster;
import com.minerex.betstack.database.DbRecord;

import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.ui.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.joda.time.DateTime;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import service.ServiceStub;

/**
 * Runs the app as a user does: from the launcher activity, through the main looper, with the
 * service stand-in on the port that the build points the app at.
 */
public class AppTestSupport {

    /**
     * The port comes from the betstack.service system property, which must hold a URI. An unset
     * property makes URI.create throw.
     */
    public static ServiceStub startStub(int termsId) throws Exception {
        int port = URI.create(System.getProperty("betstack.service")).getPort();
        return new ServiceStub(port, termsId).start();
    }

    /** Runs the main looper until the condition holds, while the app's request threads work. */
    public static void idleUntil(BooleanSupplier condition) {
        // Polls for up to 10 s of wall-clock time. The condition is checked after each idle, so
        // work that other threads queued on the main looper has run before each check.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not reached in 10 s");
    }

    /** Runs queued and delayed main-looper tasks, such as the pages' 100 ms posts. */
    public static void idleFor(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static Intent nextStartedActivity() {
        // Robolectric hands out each started intent once, so a second call returns the next one or
        // null.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the launcher activity and follows it to the activity it opens. */
    public static Intent launch() {
        // Each polling round advances the looper by 300 ms so the splash activity's delayed start
        // can fire.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            idleFor(300);
            // The one-element array lets the lambda pass out the intent it polled.
            return (next[0] = nextStartedActivity()) != null;
        });
        return next[0];
    }

    public static MainActivity startMain() {
        Intent intent = launch();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleFor(200);
        return activity;
    }

    /** The shown view with this id: hidden pages keep their views, and several use the same ids. */
    public static View find(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        // When no visible view has the id, the lookup falls back to findViewById, which may give a
        // hidden view or null.
        return found.isEmpty() ? activity.findViewById(id) : found.get(0);
    }

    private static void collect(View view, int id, List<View> found) {
        // A view that is not visible is skipped together with its subtree. The search is
        // depth-first, so the first match in layout order comes first.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view.getId() == id)
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), id, found);
    }

    public static void click(Activity activity, int id) {
        View view = find(activity, id);
        view.performClick();
        // 200 ms of looper time lets the click's result, such as a dialog or a page change, appear
        // before the next step.
        idleFor(200);
    }

    /** The view with this id in the dialog fragment shown last. */
    public static View inDialog(AppCompatActivity activity, int id) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Goes from the last fragment to the first so the newest dialog wins. Dialog fragments
        // that have no view yet are passed over.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment && fragments.get(i).getView() != null) {
                View view = fragments.get(i).getView().findViewById(id);
                if (view != null)
                    return view;
            }
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    public static void clickInDialog(AppCompatActivity activity, int id) {
        inDialog(activity, id).performClick();
        idleFor(200);
    }

    public static void typeInDialog(AppCompatActivity activity, int id, String text) {
        ((TextView) inDialog(activity, id)).setText(text);
        idleFor(100);
    }

    /** The row of a list that shows this text, laid out as on screen. */
    public static View row(Activity activity, int listId, String text) {
        RecyclerView list = (RecyclerView) find(activity, listId);
        // The list is laid out at a fixed 480 by 4000 pixels so it creates row views without a
        // real screen. Rows that would fall beyond that height are not created and cannot be
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            if (texts.contains(text))
                return list.getChildAt(i);
        }
        // Returns null when no laid-out row shows exactly this text.
        return null;
    }

    /** The texts that a view and its visible children show. */
    public static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE)
            return into;
        if (view instanceof TextView)
            into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), into);
        return into;
    }

    /** Opens the row's actions menu and picks one of its items. */
    public static void rowAction(View row, int actionId) {
        row.findViewById(R.id.actions_button).performClick();
        // The row's actions button opened this popup, and Robolectric keeps the latest one shown.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(actionId).performClick();
        idleFor(200);
    }

    /** Presses a button of the alert dialog shown last. */
    public static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both the platform and the support AlertDialog. Any other dialog type fails the
        // cast.
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idleFor(200);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    public static int named(String table, String name) {
        // The table name is joined into the SQL, and the name is bound as a parameter. The first
        // exactly matching row is used.
        Cursor cursor = DbRecord.getDatabase().rawQuery("SELECT id FROM " + table + " WHERE name = ?", new String[]{name});
        // -1 means no row has that name.
        int id = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return id;
    }

    public static int count(String table) {
        return DbRecord.getCountAll(table);
    }

    /** Stores a bet directly, as the wizard would. */
    public static Bet bet(int bookmakerId, Integer tipsterId, int sport, double stake, double odd, int status, DateTime date) {
        Bet bet = new Bet();
        bet.bookmakerId = bookmakerId;
        bet.tipsterId = tipsterId;
        bet.sport = sport;
        bet.stake = stake;
        bet.odd = odd;
        bet.status = status;
        bet.date = date;
        // Each bet gets fresh home and away teams named after its odd, so row titles read like
        // "Home 1.8 - Away 1.8" and tests find rows by odd.
        bet.homeTeamId = team("Home " + odd);
        bet.awayTeamId = team("Away " + odd);
        DbRecord.saveOrUpdate(bet);
        return bet;
    }

    public static int team(String name) {
        Team team = new Team();
        team.name = name;
        DbRecord.saveOrUpdate(team);
        return team.id;
    }

    public static int bookmaker(String name) {
        Bookmaker bookmaker = new Bookmaker();
        bookmaker.name = name;
        DbRecord.saveOrUpdate(bookmaker);
        return bookmaker.id;
    }

    public static int tipster(String name) {
        Tipster tipster = new Tipster();
        tipster.name = name;
        DbRecord.saveOrUpdate(tipster);
        return tipster.id;
    }

    /** Stores a multibet with one leg per odd. */
    public static Multibet multibet(int bookmakerId, Integer tipsterId, double stake, int status, DateTime date, double... odds) {
        Multibet multibet = new Multibet();
        multibet.bookmakerId = bookmakerId;
        multibet.tipsterId = tipsterId;
        multibet.stake = stake;
        multibet.status = status;
        multibet.createdAt = date;
        // The multibet is saved before its legs so they have its id to point to.
        DbRecord.saveOrUpdate(multibet);
        for (double odd : odds) {
            // Each leg is a separate bet with sport 1, status 0 and the multibet's stake and date.
            // The leg is then updated to link it to the multibet.
            Bet leg = bet(bookmakerId, tipsterId, 1, stake, odd, 0, date);
            leg.multibetId = multibet.id;
            leg.update();
        }
        return multibet;
    }

    /** Taps a tab of the bottom navigation. */
    public static void nav(MainActivity main, int itemId) {
        View item = main.findViewById(itemId);
        // When the tab's item view exists it is clicked. Otherwise the selection is set on the
        // bottom navigation. Either way, 300 ms of looper time lets the page switch.
        if (item != null)
            item.performClick();
        else
            ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
        idleFor(300);
    }

    /** Ticks the row with this name in the list dialog and presses OK. */
    public static void pickInListDialog(AppCompatActivity activity, String name) {
        ListView list = (ListView) inDialog(activity, R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names must match exactly. Only the first match is clicked, with a null view and its
            // position as id, and then OK is pressed.
            if (name.equals(((BDListDialogItem) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(null, i, i);
                clickInDialog(activity, R.id.ok_button);
                return;
            }
        }
        throw new AssertionError("no " + name + " in the list dialog");
    }

    /** Sets the pickers of the date dialog and presses OK. */
    public static void pickDate(AppCompatActivity activity, DateTime date) {
        ((DatePicker) inDialog(activity, R.id.date_picker)).updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        // The date above was set with month minus one, because Joda counts months from 1 and
        // DatePicker from 0. Only the hour and minute go to the time picker, so seconds are not
        // set.
        TimePicker time = (TimePicker) inDialog(activity, R.id.time_picker);
        time.setHour(date.getHourOfDay());
        time.setMinute(date.getMinuteOfHour());
        clickInDialog(activity, R.id.ok_button);
    }
}
