/*
 * Stores league names with a usage counter in the league table and serves them to an auto-complete
 * view. Suggestions are prefix matches ranked by how often each name was used, and an exact-name
 * lookup returns the most used matching row. Rows are read through byDb and written through
 * getContentValues, which carry the same two columns; the id is kept apart and matched through
 * getIdWhereStatement.
 */
package com.minerex.betstack.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.minerex.betstack.database.DbCursor;
import com.minerex.betstack.database.DbRecord;
import com.minerex.betstack.ui.common.bd_auto_complete_view.IBDAutoCompleteItem;

import java.util.ArrayList;

public class League extends DbRecord implements IBDAutoCompleteItem {
    public int id;
    public String name;
    public int usesCount;

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void byDb(DbCursor dbItem) {
        this.id = dbItem.intForColumn("id");
        this.name = dbItem.stringForColumn("name");
        this.usesCount = dbItem.intForColumn("uses_count");
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("name", this.name);
        values.put("uses_count", this.usesCount);

        return values;
    }

    /**
     * Appends % so the criteria matches as a prefix, e.g. "Pre" finds "Premier League". At most
     * ten rows come back, highest uses_count first. A query failure is logged instead of thrown,
     * and the method returns the list as it stands.
     */
    public static ArrayList<IBDAutoCompleteItem> getTop10SuggestionsByCriteria(String criteria) {
        ArrayList<IBDAutoCompleteItem> result = new ArrayList<>();
        String sql = "SELECT * FROM league WHERE name LIKE ? ORDER BY uses_count DESC LIMIT 10 ";

        Cursor c = null;
        try {
            c = getDatabase().rawQuery(sql, new String[]{criteria + "%"});
            result.addAll(createArrayByDbCursor(c, League.class));
        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Only the first row is read, so with duplicate names the one with the highest uses_count
     * wins. Null means no row matched or the query failed.
     */
    public static League getByValue(String value) {
        String sql = "SELECT * FROM league WHERE name = ? ORDER BY uses_count DESC LIMIT 10 ";

        Cursor c = null;
        League result = null;
        try {
            c = getDatabase().rawQuery(sql, new String[]{String.valueOf(value)});
            c.moveToFirst();
            if (!c.isAfterLast()) {
                result = League.createByDbCursor(c, League.class);
            }
        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    @Override
    public String getValue() {
        return this.name;
    }

    @Override
    public void setValue(String value) {
        this.name = value;
    }

    @Override
    public void increaseUsesCount() {
        // Changes only the in-memory count; the table gets it on the next save through
        // getContentValues.
        ++this.usesCount;
    }

    @Override
    public String getIdWhereStatement() {
        return "id = ?";
    }

    @Override
    public String getTableName() {
        return "league";
    }
}
