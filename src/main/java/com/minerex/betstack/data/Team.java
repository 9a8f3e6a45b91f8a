/*
 * Maps a row of the team table to an object that DbRecord can load from a DbCursor and write back
 * through ContentValues. The same object serves as an auto-complete suggestion. Both static
 * queries look teams up by name and rank them by uses_count, so higher counts come first.
 * increaseUsesCount only raises the in-memory counter, which getContentValues then carries as
 * uses_count.
 */
package com.minerex.betstack.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.minerex.betstack.database.DbCursor;
import com.minerex.betstack.database.DbRecord;
import com.minerex.betstack.ui.common.bd_auto_complete_view.IBDAutoCompleteItem;

import java.util.ArrayList;

public class Team extends DbRecord implements IBDAutoCompleteItem {

    public int id;
    public String name;
    public int sport;
    public int usesCount;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void byDb(DbCursor cursor) {
        id = cursor.intForColumn("id");
        name = cursor.stringForColumn("name");
        sport = cursor.intForColumn("sport");
        usesCount = cursor.intForColumn("uses_count");
    }

    @Override
    public ContentValues getContentValues() {
        // id is left out of these values, so only name, sport and uses_count are written through
        // them.
        ContentValues res = new ContentValues();
        res.put("name", name);
        res.put("sport", sport);
        res.put("uses_count", usesCount);
        return res;
    }

    /**
     * Queries top 10 teams matching criteria
     * */
    public static ArrayList<IBDAutoCompleteItem> getTop10SuggestionsByCriteria(String criteria) {
        ArrayList<IBDAutoCompleteItem> res = new ArrayList<>();
        // The criteria is bound as a parameter with a trailing %, which makes this a prefix match.
        // SQLite LIKE ignores ASCII case, and any % or _ in the typed text also acts as a
        // wildcard.
        String query = "SELECT * FROM team WHERE name LIKE ? ORDER BY uses_count DESC LIMIT 10 ";

        Cursor cursor = null;

        try {
            cursor = getDatabase().rawQuery(query, new String[]{criteria + "%"});
            ArrayList<Team> teams = createArrayByDbCursor(cursor, Team.class);
            res.addAll(teams);
        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        } finally {
            // finally closes the cursor on both paths. It is still null when rawQuery itself
            // threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    /**
     * Queries a team by value
     * */
    public static Team getByValue(String byValue) {
        Team res = null;
        // Exact name match, sorted by uses_count. Only the first row read is used, which is the
        // most-used team with that name.
        String query = "SELECT * FROM team WHERE name = ? ORDER BY uses_count DESC LIMIT 10 ";

        Cursor cursor = null;

        try {
            // String.valueOf turns a null byValue into the text "null", so a null input searches
            // for that name instead of failing.
            cursor = getDatabase().rawQuery(query, new String[]{String.valueOf(byValue)});
            cursor.moveToFirst();

            // For an empty result isAfterLast is true, so res stays null. An error also returns
            // null.
            if (!cursor.isAfterLast()) {
                res = createByDbCursor(cursor, Team.class);
            }

        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    @Override
    public String toString() {
        return name;
    }

    // region IBDAutoCompleteItem

    @Override
    public String getValue() {
        return name;
    }

    @Override
    public void setValue(String value) {
        name = value;
    }

    @Override
    public void increaseUsesCount() {
        usesCount++;
    }

    // endregion

    @Override
    public String getIdWhereStatement() {
        return "id = ?";
    }

    @Override
    public String getTableName() {
        return "team";
    }
}
