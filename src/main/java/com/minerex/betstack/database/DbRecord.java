/*
 * Base for rows mapped to a table. A subclass supplies its table name, an id WHERE clause,
 * ContentValues for writes, and byDb to fill its fields from a DbCursor; in return it gets insert,
 * update and delete on the shared connection from App.instance. Static helpers build instances by
 * reflection from cursors, load rows, count, delete all, save by id and merge two sets of records.
 * Errors are logged or printed and become -1, 0, null or empty results rather than being thrown.
 */
package com.minerex.betstack.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.minerex.betstack.App;
import com.minerex.betstack.helpers.Triple;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * All DB Connected object should extend this
 */
public abstract class DbRecord {

    public abstract int getId();
    public abstract void setId(int id);
    /**
     * update and delete bind the single argument String.valueOf(getId()) to this clause, so it
     * needs exactly one ? placeholder.
     */
    public abstract String getIdWhereStatement();

    public abstract ContentValues getContentValues();
    public abstract String getTableName();

    public abstract void byDb(DbCursor dbCursor);

    public int insert() {
        ContentValues values = this.getContentValues();

        int result = -1;
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure. That value goes
            // through setId either way, so a failed insert leaves the id at -1.
            result = (int) getDatabase().insert(this.getTableName(), null, values);
            this.setId(result);
        }catch (Exception e) {
            Log.e("Execute Error: ", e.getMessage());
        }

        return result;
    }

    /**
     * Save contentValues to database. Where statement is made with this.getId()
     *
     * @return int
     */
    public int update() {
        ContentValues values = this.getContentValues();

        int result = -1;

        try {
            // Returns the number of rows changed, so 0 means no row matched the id and -1 means
            // the call threw.
            result = DbRecord.getDatabase().update(
                    this.getTableName(),
                    values,
                    this.getIdWhereStatement(),
                    new String[]{String.valueOf(this.getId())});
        }catch (Exception e) {
            Log.e("Execute Error: ", e.getMessage());
        }

        return result;
    }

    public int delete() {
        int result = -1;

        try {
            result = DbRecord.getDatabase().delete(this.getTableName(),
                    this.getIdWhereStatement(),
                    new String[]{String.valueOf(this.getId())});
        }catch (Exception e) {
            Log.e("Execute Error: ", e.getMessage());
        }

        return result;
    }

    /**
     * These are empty hooks for subclasses; within this class only loadRelatedData is called, by
     * createByDbCursor after byDb.
     */
    public void loadRelatedData() {

    }

    public void updateRelatedData() {

    }

    public void saveRelatedData() {

    }

    public void deleteRelatedData() {

    }

    public static SQLiteDatabase getDatabase() {
        return App.instance.database.getConnection();
    }

    public static <T extends DbRecord> T createByDbCursor(Cursor cursor, Class<T> type)
            throws IllegalAccessException, InstantiationException {
        // T needs an accessible no-argument constructor, and byDb reads the cursor's current row,
        // which the caller must already have positioned.
        T result = type.newInstance();
        DbCursor dbCursor = new DbCursor(cursor);
        result.byDb(dbCursor);
        result.loadRelatedData();
        return result;
    }

    public static <T extends DbRecord> ArrayList<T> createArrayByDbCursor(Cursor c, Class<T> type)
            throws InstantiationException, IllegalAccessException {
        ArrayList<T> result = new ArrayList<>();

        // For an empty cursor isAfterLast is already true, so the result is an empty list. The
        // cursor is left open for the caller to close.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            T object = createByDbCursor(c, type);
            result.add(object);

            c.moveToNext();
        }

        return result;
    }

    public static <T extends DbRecord> ArrayList<T> getAllByDb(Class<T> type, String tableName) {
        ArrayList<T> list = new ArrayList<>();
        // The table name is joined into the SQL as is. On any error the list comes back empty,
        // because addAll runs only after every row has been built.
        String selectSQL = "SELECT * FROM " + tableName;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(selectSQL, null);
            list.addAll(DbRecord.createArrayByDbCursor(cursor, type));
        } catch (Exception ex) {
            Log.e("query execution error: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static <T extends DbRecord> int getCountAll(String tableName) {
        int count = 0;
        String selectSQL = "SELECT COUNT(*) AS result FROM " + tableName;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(selectSQL, null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
            Log.e("query execution error: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    public static <T extends DbRecord> T getById(Class<T> type, String tableName, String id, Object idValue) {

        if (idValue == null)
            return null;

        // The column name is joined into the SQL, while the value is bound as a string argument.
        // Only the first matching row is used, and null is returned when no row matches or an
        // error is printed.
        String selectSQL = "SELECT * FROM " + tableName + " WHERE " + id + " = ?";
        String[] args = {String.valueOf(idValue)};

        Cursor cursor = null;
        T result = null;

        try {
            cursor = getDatabase().rawQuery(selectSQL, args);

            if (cursor == null)
                return null;

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result = DbRecord.createByDbCursor(cursor, type);
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public static <T extends DbRecord> T getFirst(Class<T> type, String tableName) {
        String selectSQL = "SELECT * FROM " + tableName + " LIMIT 1";

        Cursor cursor = null;
        T result = null;

        try {
            cursor = getDatabase().rawQuery(selectSQL, null);

            if (cursor == null)
                return null;

            cursor.moveToFirst();
            result = DbRecord.createByDbCursor(cursor, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public static void deleteAll(String tableName) {
        String selectSQL = "DELETE FROM " + tableName;

        try {

            getDatabase().execSQL(selectSQL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares both states and deletes, updates and inserts the records accordingly.
     * @param last last saved state of data in db
     * @param present modified/updated state of data, should be passed from UI
     * */
    public static <T extends DbRecord> void merge(HashSet<T> last, HashSet<T> present) {
        // HashSet membership, and so the split into new, changed and removed records, depends on
        // T's equals and hashCode. Deletes run first, then updates, then inserts, and each
        // per-record result is ignored.
        Triple<T> newUpdateDelete = Triple.newUpdateDelete(last, present);

        for (T obj : newUpdateDelete.setDelete)
             obj.delete();


        for (T obj : newUpdateDelete.setUpdate)
            obj.update();

        for (T obj : newUpdateDelete.setNew)
            obj.insert();
    }

    /**
     * Will be intuitive in most of the cases
     * Object ID will determine whether object will be saved ot updated in database
     * If object operation is successful it will return true
     * Otherwise it will return false
     *
     * @return boolean
     */
    public static <T extends DbRecord> boolean saveOrUpdate(T obj) {

        if (obj == null)
            return false;

        // An id of 0 or less means the record is not yet stored. For example, id 5 with no
        // matching row makes update return 0, so the result is false and no insert is attempted.
        if (obj.getId() <= 0) {
            if (obj.insert() > 0)
                return true;
        } else {
            if (obj.update() > 0)
                return true;
        }

        return false;
    }

    protected static <T> String joinForInStatement(T[] array, String separator) {

        if(array == null)
            return null;

        StringBuilder data = new StringBuilder();

        // Each item's toString is followed by the separator, and the trailing separator is then
        // cut off. For example, {1, 2, 3} with "," gives "1,2,3", and an empty array gives an
        // empty string.
        for (T item : array) {
            data.append(item.toString());
            data.append(separator);
        }

        if (data.length() > 0 && separator != null)
            data.delete(data.length() - separator.length(), data.length());


        return data.toString();
    }

}
