/*
 * Robolectric tests of the bets and history lists. Each test fills the database through
 * AppTestSupport and launches to MainActivity, then opens a tab, reads row titles and drives rows,
 * menus and dialogs. The checks cover what the list shows and what the database holds afterwards.
 * One test draws the share card with native graphics and counts its text lines from pixels, and
 * the last calls the history queries directly.
 */
package com.minerex.betstack;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.BetStatus;
import com.minerex.betstack.data.Multibet;
import com.minerex.betstack.data.Pick;
import com.minerex.betstack.database.DbRecord;
import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.utils.Utils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static com.minerex.betstack.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BetListsTest {

    /**
     * A fixed day and time are the base for every bet, so ordering and date filters do not depend
     * on the clock.
     */
    private static final DateTime DAY = new DateTime(2026, 11, 10, 18, 30);

    private static List<String> rows(MainActivity main) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) find(main, R.id.bets_recycler_view);
        // The call only measures and lays out the list so its child rows exist. The returned row
        // is ignored.
        row(main, R.id.bets_recycler_view, "");
        List<String> titles = new ArrayList<>();
        // One title per child view, in on-screen order.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    @Test
    public void myBetsExpandSettleAndDelete() {
        int book = bookmaker("Book");
        bet(book, null, 1, 2, 1.8, BetStatus.UNSETTLED, DAY);
        Multibet multibet = multibet(book, null, 3, BetStatus.UNSETTLED, DAY, 1.5, 2.0);
        bet(book, null, 1, 2, 2.2, BetStatus.WIN, DAY);
        MainActivity main = startMain();
        nav(main, R.id.nav_bets);
        String combo = main.getString(R.string.combo_bet);
        // Only the unsettled single bet and the multibet are listed. The won bet is left out, and
        // the multibet's two legs, though stored as bets, appear only inside its row.
        assertEquals(Arrays.asList("Home 1.8 - Away 1.8", combo), rows(main));

        View multiRow = row(main, R.id.bets_recycler_view, combo);
        View legs = multiRow.findViewById(R.id.sub_bets_container);
        // Expanding shows one child per leg, here for the odds 1.5 and 2.0. A second click sets
        // the container to GONE.
        multiRow.findViewById(R.id.expand_button).performClick();
        assertEquals(View.VISIBLE, legs.getVisibility());
        assertEquals(2, ((android.view.ViewGroup) legs).getChildCount());
        multiRow.findViewById(R.id.expand_button).performClick();
        assertEquals(View.GONE, legs.getVisibility());

        row(main, R.id.bets_recycler_view, "Home 1.8 - Away 1.8").findViewById(R.id.settle_bet_button).performClick();
        idleFor(100);
        // Settling the single bet as a half win removes it from this tab. The history count
        // becomes 2, together with the bet already won.
        pickInListDialog(main, main.getString(R.string.half_win));
        assertEquals(Arrays.asList(combo), rows(main));
        assertEquals(2, Bet.getBetsHistoryCount());

        rowAction(row(main, R.id.bets_recycler_view, combo), R.id.action_delete);
        // Confirming deletes the row, the multibet record and every one of its legs.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new ArrayList<String>(), rows(main));
        assertNull(Multibet.getById(Multibet.class, "multibet", "id", multibet.id));
        assertEquals(0, Bet.getAllForMultiBet(multibet.id).size());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnPick() {
        int book = bookmaker("Book");
        Bet picked = bet(book, null, 1, 2, 1.8, BetStatus.UNSETTLED, DAY);
        Pick pick = new Pick();
        pick.value = "Over 2.5";
        DbRecord.saveOrUpdate(pick);
        picked.pickId = pick.id;
        picked.update();
        // This bet is an hour later, so it comes first in the newest-first list and puts the
        // picked bet at position 1.
        bet(book, null, 1, 2, 2.2, BetStatus.UNSETTLED, DAY.plusHours(1));
        MainActivity main = startMain();
        nav(main, R.id.nav_bets);

        // the list is newest first: the holder shows the picked bet, then the one without a pick
        RecyclerView list = (RecyclerView) find(main, R.id.bets_recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding one holder twice is what recycling does. The second bind must reset the pick
        // text that the first bind set.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        assertEquals("Over 2.5", ((TextView) holder.itemView.findViewById(R.id.pick)).getText().toString());
        adapter.bindViewHolder(holder, 0);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.pick)).getText().toString());
    }

    /** The lines of text drawn between x0 and x1 (dp): runs of pixel rows that hold inked (not white) pixels. */
    private static int textLines(BufferedImage card, MainActivity main, int x0, int x1) {
        int lines = 0;
        boolean inLine = false;
        // A new line is counted each time a row with ink follows a row without. A pixel is ink
        // when red, green and blue sum below 600. For example, pixel rows blank, ink, ink, blank,
        // ink count as 2 lines.
        for (int y = 0; y < card.getHeight(); y++) {
            boolean dark = false;
            // The column bounds are given in dp and converted to pixels at the activity's density.
            for (int x = (int) Utils.convertDpToPixel(x0, main); x < (int) Utils.convertDpToPixel(x1, main); x++) {
                int rgb = card.getRGB(x, y);
                dark |= ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) < 3 * 200;
            }
            if (dark && !inLine)
                lines++;
            inLine = dark;
        }
        return lines;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareDrawsTheCardAndOpensTheChooser() throws Exception {
        int book = bookmaker("Book");
        bet(book, null, 1, 2, 1.8, BetStatus.UNSETTLED, DAY);
        multibet(book, null, 3, BetStatus.WIN, DAY, 1.5, 2.0);
        MainActivity main = startMain();
        nav(main, R.id.nav_bets);

        // Sharing writes the card to bd_share.png in the external cache and then starts a chooser.
        rowAction(row(main, R.id.bets_recycler_view, "Home 1.8 - Away 1.8"), R.id.action_share);
        File png = new File(main.getExternalCacheDir(), "bd_share.png");
        BufferedImage card = ImageIO.read(png);
        // A single bet's card is 340 by 190 dp, converted to pixels and truncated to int.
        assertEquals((int) Utils.convertDpToPixel(340, main), card.getWidth());
        assertEquals((int) Utils.convertDpToPixel(190, main), card.getHeight());
        // date, month and time in the left column; sport, teams, pick @odd, stake and bookmaker
        // right of the sport icon
        assertEquals(3, textLines(card, main, 8, 64));
        assertEquals(4, textLines(card, main, 80, 332));
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.minerex.betstack.provider", uri.getAuthority());

        // a multibet card grows with its legs
        nav(main, R.id.nav_history);
        // The won multibet is listed in history, not on the bets tab.
        rowAction(row(main, R.id.bets_recycler_view, main.getString(R.string.combo_bet)), R.id.action_share);
        card = ImageIO.read(png);
        // With two legs the card is 150 dp plus 130 dp per leg: 150 + 2 × 130 = 410 dp.
        assertEquals((int) Utils.convertDpToPixel(150 + 2 * 130, main), card.getHeight());
        // Sharing again started a second chooser.
        assertNotNull(nextStartedActivity());
    }

    @Test
    public void historyFiltersChangeStatusCopyAndDelete() {
        int book = bookmaker("Book");
        int other = bookmaker("Other");
        bet(book, null, 1, 2, 1.1, BetStatus.WIN, DAY);
        bet(other, null, 3, 2, 1.2, BetStatus.LOSS, DAY.plusDays(2));
        bet(book, null, 3, 2, 1.3, BetStatus.VOID, DAY.plusDays(5));
        bet(book, null, 3, 2, 1.4, BetStatus.UNSETTLED, DAY);
        MainActivity main = startMain();
        nav(main, R.id.nav_history);
        // History shows only settled bets, newest first. The unsettled 1.4 bet is missing, and
        // 1.3, five days later, leads.
        assertEquals(Arrays.asList("Home 1.3 - Away 1.3", "Home 1.2 - Away 1.2", "Home 1.1 - Away 1.1"), rows(main));

        click(main, R.id.sport_filter_button);
        // Picking Tennis keeps the two bets stored with sport 3.
        pickInListDialog(main, "Tennis");
        assertEquals("Tennis", text(main, R.id.sport_filter_preview));
        assertEquals(Arrays.asList("Home 1.3 - Away 1.3", "Home 1.2 - Away 1.2"), rows(main));

        click(main, R.id.bookmaker_filter_button);
        pickInListDialog(main, "Book");
        assertEquals("Book", text(main, R.id.bookmaker_filter_preview));
        // Filters combine: Tennis and Book leave only 1.3, because 1.2 is at Other.
        assertEquals(Arrays.asList("Home 1.3 - Away 1.3"), rows(main));

        click(main, R.id.bookmaker_filter_button);
        clickInDialog(main, R.id.clear_button);
        // Clearing a filter puts its placeholder label back in the preview.
        assertEquals(main.getString(R.string.bookmaker), text(main, R.id.bookmaker_filter_preview));
        click(main, R.id.sport_filter_button);
        clickInDialog(main, R.id.clear_button);

        // from and to take in the whole chosen days
        click(main, R.id.from_date_filter_button);
        pickDate(main, DAY.plusDays(2).withTimeAtStartOfDay());
        click(main, R.id.to_date_filter_button);
        pickDate(main, DAY.plusDays(2).withTimeAtStartOfDay());
        // Both bounds at the start of one day still match the 1.2 bet placed later that day.
        assertEquals(Arrays.asList("Home 1.2 - Away 1.2"), rows(main));
        click(main, R.id.to_date_filter_button);
        clickInDialog(main, R.id.clear_button);
        assertEquals(main.getString(R.string.to_date), text(main, R.id.to_date_filter_preview));
        // With only the from bound left, bets from that day on remain.
        assertEquals(Arrays.asList("Home 1.3 - Away 1.3", "Home 1.2 - Away 1.2"), rows(main));
        click(main, R.id.from_date_filter_button);
        clickInDialog(main, R.id.clear_button);

        row(main, R.id.bets_recycler_view, "Home 1.1 - Away 1.1").findViewById(R.id.change_status_button).performClick();
        idleFor(100);
        pickInListDialog(main, main.getString(R.string.loss));
        // The 1.1 bet changed to a loss stays in history, and its row now shows the loss label.
        assertTrue(texts(row(main, R.id.bets_recycler_view, "Home 1.1 - Away 1.1"), new ArrayList<>()).contains(main.getString(R.string.loss)));

        rowAction(row(main, R.id.bets_recycler_view, "Home 1.2 - Away 1.2"), R.id.action_delete);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting 1.2 leaves the other two in newest-first order.
        assertEquals(Arrays.asList("Home 1.3 - Away 1.3", "Home 1.1 - Away 1.1"), rows(main));

        rowAction(row(main, R.id.bets_recycler_view, "Home 1.3 - Away 1.3"), R.id.action_copy);
        // Copy opens the bet form under the copy title, prefilled with the bet's bookmaker. Cancel
        // returns to history.
        assertEquals(main.getString(R.string.copy_bet), text(main, R.id.main_title));
        assertEquals("Book", text(main, R.id.bookmaker_preview));
        click(main, R.id.cancel_button);
        assertEquals(main.getString(R.string.history), text(main, R.id.main_title));
    }

    @Test
    public void historyQueriesCombineTheirFilters() {
        int book = bookmaker("Book");
        int other = bookmaker("Other");
        Bet a = bet(book, null, 1, 2, 1.1, BetStatus.WIN, DAY);
        Bet b = bet(other, null, 3, 2, 1.2, BetStatus.LOSS, DAY.plusDays(2));
        Bet c = bet(book, null, 3, 2, 1.3, BetStatus.VOID, DAY.plusDays(5));
        bet(book, null, 3, 2, 1.4, BetStatus.UNSETTLED, DAY);
        Multibet m1 = multibet(book, null, 2, BetStatus.WIN, DAY, 1.5);
        Multibet m2 = multibet(other, null, 2, BetStatus.LOSS, DAY.plusDays(5), 1.5);
        multibet(book, null, 2, BetStatus.UNSETTLED, DAY, 1.5);

        // The arguments are bookmaker, sport, from and to, and null skips each one. Only the
        // settled singles a, b and c come back, newest first, without the unsettled bet or any
        // multibet leg.
        assertEquals(Arrays.asList(c.id, b.id, a.id), Bet.getBetsSingleHistory(null, null, null, null));
        assertEquals(Arrays.asList(c.id, a.id), Bet.getBetsSingleHistory(book, null, null, null));
        assertEquals(Arrays.asList(c.id, b.id), Bet.getBetsSingleHistory(null, 3, null, null));
        assertEquals(Arrays.asList(c.id), Bet.getBetsSingleHistory(book, 3, null, null));
        assertEquals(Arrays.asList(c.id, b.id), Bet.getBetsSingleHistory(null, null, DAY.plusDays(2), null));
        assertEquals(Arrays.asList(b.id, a.id), Bet.getBetsSingleHistory(null, null, null, DAY.plusDays(2)));
        // Bounds one day either side of b, together with sport 3, select b alone.
        assertEquals(Arrays.asList(b.id), Bet.getBetsSingleHistory(null, 3, DAY.plusDays(1), DAY.plusDays(3)));
        assertEquals(2, Bet.getBetsHistoryCount(null, 3, null, null));

        // Multibet history lists m1 before m2 and leaves out the unsettled third multibet.
        assertEquals(Arrays.asList(m1.id, m2.id), Multibet.getBetsMultiHistory(null, null, null, null));
        assertEquals(Arrays.asList(m1.id), Multibet.getBetsMultiHistory(book, null, null, null));
        // Sport 1, which the helper gives every leg, matches m2 after the from bound. Sport 3
        // matches no multibet.
        assertEquals(Arrays.asList(m2.id), Multibet.getBetsMultiHistory(null, 1, DAY.plusDays(1), null));
        // From and to both set to the base day still include m1, created that day.
        assertEquals(Arrays.asList(m1.id), Multibet.getBetsMultiHistory(null, null, DAY, DAY));
        assertEquals(new ArrayList<Integer>(), Multibet.getBetsMultiHistory(null, 3, null, null));
    }
}
