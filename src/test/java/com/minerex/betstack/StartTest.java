/*
 * Checks app start and the new database, under Robolectric. The launch intent goes straight to
 * MainActivity, which shows the title and zero counts. The created database has its seven tables
 * and stores a bet with its optional references left null. It also keeps its version when an
 * update script cannot be read.
 */
package com.minerex.betstack;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.minerex.betstack.data.Bet;
import com.minerex.betstack.database.DbRecord;
import com.minerex.betstack.ui.MainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashWithoutServiceOpensHome() {
        Intent intent = AppTestSupport.launch();
        // The launch intent names MainActivity itself, with no splash step in between.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        MainActivity activity = AppTestSupport.startMain();
        assertEquals("Bet Stack", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.bookmaker_count)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tipster_count)).getText().toString());
    }

    @Test
    public void freshDatabaseHasItsTablesAndKeepsABet() {
        List<String> tables = new ArrayList<>();
        // Lists user tables only, skipping SQLite's own tables and Android's metadata table.
        // Sorting by name lets the list compare as one string.
        Cursor cursor = DbRecord.getDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name <> 'android_metadata' ORDER BY name", null);
        while (cursor.moveToNext())
            tables.add(cursor.getString(0));
        cursor.close();
        assertEquals("[bet, bookmaker, league, multibet, pick, team, tipster]", tables.toString());
        assertEquals(5, App.instance.preferences.getMinutesToRemindForBet());

        Bet bet = new Bet();
        bet.date = new DateTime(2026, 5, 1, 18, 30);
        bet.leagueId = 2;
        bet.homeTeamId = 3;
        bet.sport = 1;
        bet.pickId = 4;
        bet.odd = 1.85;
        bet.stake = 2;
        bet.bookmakerId = 5;
        // Only the required fields are set. Saving returns true and fills bet.id, which the read
        // below uses.
        assertTrue(DbRecord.saveOrUpdate(bet));

        Bet stored = Bet.getById(Bet.class, "bet", "id", bet.id);
        assertEquals(bet.date, stored.date);
        // Unset references come back as null rather than 0.
        assertNull(stored.awayTeamId);
        assertNull(stored.tipsterId);
        assertNull(stored.multibetId);
        assertEquals(1.85, stored.odd, 0);
        assertEquals(2, stored.stake, 0);
        assertEquals(5, stored.bookmakerId);
        assertEquals(4, stored.pickId);

        // an update script that cannot be read leaves the version, so the next start tries again
        DbRecord.getDatabase().setVersion(2);
        // Setting version 2 leaves the later update scripts pending, so updateDatabase tries to
        // apply them.
        App.instance.database.updateDatabase(App.instance);
        assertEquals(2, DbRecord.getDatabase().getVersion());
    }
}
