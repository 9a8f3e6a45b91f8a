/*
 * Keeps pick texts with a usage counter in the pick table and feeds them to an auto-complete view,
 * in the same way as League. The Java field value is stored in the name column, so byDb and
 * getContentValues map between the two names. Suggestions are prefix matches ranked by uses_count,
 * and getByValue finds an existing entry by exact text.
 */
package com.minerex.betstack.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.minerex.betstack.database.DbCursor;
import com.minerex.betstack.database.DbRecord;
import com.minerex.betstack.ui.common.bd_auto_complete_view.IBDAutoCompleteItem;

import java.util.ArrayList;

public class Pick extends DbRecord implements IBDAutoCompleteItem {
    public int id;
    public String value;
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
    public void byDb(DbCursor dbItem) {
        this.id = dbItem.intForColumn("id");
        // The column is name although the field is value; both mapping methods must keep this
        // pairing.
        this.value = dbItem.stringForColumn("name");
        this.usesCount = dbItem.intForColumn("uses_count");
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("name", this.value);
        values.put("uses_count", this.usesCount);

        return values;
    }

    /**
     * The criteria becomes a LIKE prefix pattern, e.g. "Ov" matches "Over 2.5". Results are capped
     * at ten, most used first. On a query error the failure is logged and the method returns the
     * list as it stands.
     */
    public static ArrayList<IBDAutoCompleteItem> getTop10SuggestionsByCriteria(String criteria) {
        ArrayList<IBDAutoCompleteItem> result = new ArrayList<>();
        String sql = "SELECT * FROM pick WHERE name LIKE ? ORDER BY uses_count DESC LIMIT 10 ";

        Cursor c = null;
        try {
            c = getDatabase().rawQuery(sql, new String[]{criteria + "%"});
            result.addAll(createArrayByDbCursor(c, Pick.class));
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
     * Reads only the first row, the most used among equal texts. Returns null when nothing matches
     * or the query fails.
     */
    public static Pick getByValue(String value) {
        String sql = "SELECT * FROM pick WHERE name = ? ORDER BY uses_count DESC LIMIT 10 ";

        Cursor c = null;
        Pick result = null;
        try {
            c = getDatabase().rawQuery(sql, new String[]{String.valueOf(value)});
            c.moveToFirst();
            if (!c.isAfterLast()) {
                result = Pick.createByDbCursor(c, Pick.class);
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
        return this.value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void increaseUsesCount() {
        // Only the in-memory count rises; the row changes when the record is saved again.
        ++this.usesCount;
    }

    @Override
    public String getIdWhereStatement() {
        return "id = ?";
    }

    @Override
    public String getTableName() {
        return "pick";
    }

    @Override
    public String toString() {
        return this.value;
    }
}
