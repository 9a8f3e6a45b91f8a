/*
 * Reads typed values by column name from the current row of an Android Cursor, resolving the
 * column index on every call. Each type has a pair of public readers: the plain one returns a
 * sentinel (-1, or false for booleans) when the column holds SQL NULL, and the nullable one
 * returns null. Both otherwise delegate to a private getter. The wrapped cursor is never moved or
 * closed here, so the caller positions it on a row and closes it.
 */
package com.minerex.betstack.database;

import android.database.Cursor;
import android.util.Log;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Simple utility Wrapper for cursor so we don't have to deal with getColumnIndex(String col)
 * Works with internally created Cursor;
 */
public class DbCursor {

    private Cursor cursor;

    /**
     * Only ColumnValueIsNull changes what the public readers return; ColumnDoesNotExist and
     * ColumnValueIsNotNull both fall through to the typed read.
     */
    public enum ColumnState {
        Unknown, ColumnDoesNotExist, ColumnValueIsNull, ColumnValueIsNotNull
    }


    public DbCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Returns one of three states rather than a boolean: a negative index from getColumnIndex
     * means the column is absent, and otherwise the cursor's own NULL check decides.
     */
    private ColumnState columnIsNull(String columnName) {

        int position = cursor.getColumnIndex(columnName);

        if (position < 0) {
            return ColumnState.ColumnDoesNotExist;
        }

        boolean isNull = this.cursor.isNull(position);

        if (isNull) {
            return ColumnState.ColumnValueIsNull;
        }

        return ColumnState.ColumnValueIsNotNull;
    }

    private Byte getByte(String columnName) {
        int position = cursor.getColumnIndex(columnName);
        // The value is read as text and parsed. Empty text or the literal text null gives null,
        // and text that fails to parse is logged and gives -1; for example, "300" exceeds the byte
        // range and yields -1.
        String columnValue = cursor.getString(position);

        if (columnValue.equals("") || columnValue.equals("null")) {
            return null;
        }

        Byte defaultResult = -1;
        try {
            defaultResult = Byte.parseByte(columnValue);
        } catch (Exception ex) {
            Log.e("Byte parsing error: ", ex.getMessage());
        }

        return defaultResult;
    }

    /**
     * SQL NULL maps to -1, which reads the same as a stored -1 or an unparsable value.
     */
    public Byte byteForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);

        if (state == ColumnState.ColumnValueIsNull) {
            return (byte) -1;
        }
        return getByte(columnName);
    }

    public Byte nullableByteForColumn(String columnName) {

        ColumnState state = columnIsNull(columnName);

        if (state == ColumnState.ColumnValueIsNull) {
            return null;
        }

        return getByte(columnName);
    }

    private Short getShort(String columnName) {
        int position = cursor.getColumnIndex(columnName);
        return cursor.getShort(position);
    }

    public Short shortForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);
        if (state == ColumnState.ColumnValueIsNull) {
            return (short) -1;
        }

        return getShort(columnName);
    }

    public Short nullableShortForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);
        if (state == ColumnState.ColumnValueIsNull) {
            return null;
        }

        return getShort(columnName);
    }

    private Integer getInt(String columnName) {
        int position = cursor.getColumnIndex(columnName);
        return cursor.getInt(position);
    }

    /**
     * A NULL column returns -1 here, while nullableIntForColumn returns null. The short, long,
     * double and float readers follow the same split.
     */
    public Integer intForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);
        if (state == ColumnState.ColumnValueIsNull) {
            return -1;
        }

        return getInt(columnName);
    }

    public Integer nullableIntForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);
        if (state == ColumnState.ColumnValueIsNull) {
            return null;
        }

        return getInt(columnName);
    }

    private Long getLong(String columnName) {
        int position = cursor.getColumnIndex(columnName);
        return cursor.getLong(position);
    }

    public Long longForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);
        if (state == ColumnState.ColumnValueIsNull) {
            return (long) -1;
        }

        return getLong(columnName);
    }

    public Long nullableLongForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);
        if (state == ColumnState.ColumnValueIsNull) {
            return null;
        }

        return getLong(columnName);
    }

    private Double getDouble(String columnName) {
        int position = cursor.getColumnIndex(columnName);
        return cursor.getDouble(position);
    }

    public Double doubleForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);
        if (state == ColumnState.ColumnValueIsNull) {
            return (double) -1;
        }

        return getDouble(columnName);
    }

    public Double nullableDoubleForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);
        if (state == ColumnState.ColumnValueIsNull) {
            return null;
        }

        return getDouble(columnName);
    }

    private Float getFloat(String columnName) {
        int position = cursor.getColumnIndex(columnName);
        return cursor.getFloat(position);
    }

    public Float floatForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);
        if (state == ColumnState.ColumnValueIsNull) {
            return (float) -1;
        }

        return getFloat(columnName);
    }

    public Float nullableFloatForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);
        if (state == ColumnState.ColumnValueIsNull) {
            return null;
        }

        return getFloat(columnName);
    }

    private Boolean getBoolean(String columnName) {
        int position = cursor.getColumnIndex(columnName);
        // Only the exact texts 0 and false give false. Any other non-empty text, such as 1, no or
        // FALSE, gives true, while empty text or the text null gives null.
        String columnValue = cursor.getString(position);

        if (columnValue.equals("") || columnValue.equals("null")) {
            return null;
        }

        Boolean defaultResult = false;
        try {
            if (columnValue.equals("0") || columnValue.equals("false")) {
                defaultResult = false;
            } else {
                defaultResult = true;
            }
        } catch (Exception ex) {
            Log.e("Boolean parsing error: ", ex.getMessage());
        }

        return defaultResult;
    }

    /**
     * SQL NULL yields false, so a NULL column reads the same as a stored false or 0.
     */
    public Boolean boolForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);

        if (state == ColumnState.ColumnValueIsNull) {
            return false;
        }

        return getBoolean(columnName);
    }

    public Boolean nullableBoolForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);

        if (state == ColumnState.ColumnValueIsNull) {
            return null;
        }

        return getBoolean(columnName);
    }


    /**
     * Strings have no sentinel: a NULL column gives null, as the nullable readers do.
     */
    public String stringForColumn(String columnName) {
        ColumnState state = columnIsNull(columnName);

        if (state == ColumnState.ColumnValueIsNull) {
            return null;
        }

        int position = cursor.getColumnIndex(columnName);
        return cursor.getString(position);
    }

    private DateTime getDateTime(String columnName) {
        int position = cursor.getColumnIndex(columnName);

        DateTime defaultResult = null;

        try {
            // The column is read as milliseconds since the epoch into a DateTime in the default
            // zone. A stored 0 is treated as no date and returns null, and any read error is
            // logged and also returns null.
            long longValue = cursor.getLong(position);

            if(longValue == 0)
                return null;

            defaultResult = new DateTime(longValue);
        } catch (Exception ex) {
            Log.e("DateTime parsing: ", ex.getMessage());
        }

        return defaultResult;
    }

    /**
     * Works like getDateTime but builds the DateTime in UTC. It does no NULL check of its own;
     * nullableDateUTCForColumn adds that check.
     */
    public DateTime dateTimeUTCForColumn(String columnName) {
        int position = cursor.getColumnIndex(columnName);

        DateTime defaultResult = null;

        try {
            long longValue = cursor.getLong(position);

            if(longValue == 0)
                return null;

            defaultResult = new DateTime(longValue, DateTimeZone.UTC);
        } catch (Exception ex) {
            Log.e("DateTime parsing: ", ex.getMessage());
        }

        return defaultResult;
    }

    /**
     * Behaves like nullableDateForColumn: both return null for NULL and for a stored 0.
     */
    public DateTime dateForColumn(String columnName) {

        ColumnState nonNull = columnIsNull(columnName);

        if (nonNull == ColumnState.ColumnValueIsNull) {
            return null;
        }

        return getDateTime(columnName);
    }

    public DateTime nullableDateForColumn(String columnName) {
        ColumnState nonNull = columnIsNull(columnName);
        if (nonNull == ColumnState.ColumnValueIsNull) {
            return null;
        }

        return getDateTime(columnName);
    }

    public DateTime nullableDateUTCForColumn(String columnName) {
        ColumnState nonNull = columnIsNull(columnName);
        if (nonNull == ColumnState.ColumnValueIsNull) {
            return null;
        }

        return dateTimeUTCForColumn(columnName);
    }
}
