/*
 * Persists multibets, each grouping sub-bets fetched by its id, in the multibet table and computes
 * their statistics. Each static query opens its own cursor, logs failures instead of throwing,
 * closes the cursor in finally, and falls back to zero or an empty list. Yield is built from
 * profit and total stake, and returns need each multibet's sub-bets, fetched through Bet, to get
 * the combined odd. Instances are filled by byDb and saved through getContentValues; call
 * applyCreatedAtUpdatedAt before saving so the right timestamp is set.
 */
package com.minerex.betstack.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.minerex.betstack.database.DbCursor;
import com.minerex.betstack.database.DbRecord;
import com.minerex.betstack.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Multibet extends DbRecord {
    public int id;

    public int status;

    public double money;

    public double stake;

    public int bookmakerId;

    public DateTime createdAt;

    public DateTime updatedAt;

    /**
     * Boxed so that a missing tipster stays null through byDb and getContentValues.
     */
    public Integer tipsterId;

    /**
     * Counts rows whose status is not 0; getMyMultiBets returns the complement, the rows with
     * status 0.
     */
    public static int getMultiBetsHistoryCount() {

        int count = 0;
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) AS result FROM multibet WHERE status <> 0";
            cursor = getDatabase().rawQuery(sql, null);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }

        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public static List<Multibet> getMyMultiBets() {
        ArrayList<Multibet> results = new ArrayList<>();

        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM multibet WHERE status = 0 ";
            cursor = getDatabase().rawQuery(sql, null);

            results.addAll(createArrayByDbCursor(cursor, Multibet.class));
        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return results;
    }

    /**
     * Percentage return on settled stakes: a profit of 5 on 50 staked gives 5 / 50 * 100 = 10.
     * With nothing staked it returns 0 instead of dividing by zero. Each call runs the staked-sum
     * query twice, once here and once inside getProfit.
     */
    public static double getYield() {
        double profit = Multibet.getProfit();
        double allStaked = Multibet.getAllStaked();

        if (allStaked == 0) {
            return 0;
        }

        return profit / allStaked * 100;
    }

    /**
     * Returned minus staked over the same settled set: 40 returned on 50 staked gives -10.
     */
    public static double getProfit() {
        return getAllReturned() - getAllStaked();
    }

    /**
     * Sums the stakes of every multibet not in UNSETTLED status. getAllReturned uses the same
     * filter, so both sides of the profit cover the same rows. Errors are logged and 0 is
     * returned.
     */
    public static double getAllStaked() {
        double result = 0;

        String[] selectionArgs = new String[]{String.valueOf(BetStatus.UNSETTLED)};

        Cursor c = null;
        try {
            String sql = "SELECT SUM(stake) FROM multibet WHERE status <> ? ";
            c = getDatabase().rawQuery(sql, selectionArgs);

            c.moveToFirst();

            result = c.getDouble(0);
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
     * Sums what settled multibets paid back, using the product of their sub-bet odds. Example with
     * stake 10 and odds 2.0 and 1.5 (combined 3.0): WIN gives 30, HALF_WIN gives 15 + 5 = 20,
     * HALF_LOSS gives 5, and VOID gives the stake back, 10. Any other settled status adds nothing.
     */
    public static double getAllReturned() {
        double result = 0;

        String[] selectionArgs = new String[]{String.valueOf(BetStatus.UNSETTLED)};

        Cursor c = null;
        try {
            String sql = "SELECT * FROM multibet WHERE status <> ? ";
            c = getDatabase().rawQuery(sql, selectionArgs);

            // One extra sub-bet query runs for each settled multibet. A multibet with no sub-bets
            // keeps a combined odd of 1, so a WIN returns just its stake.
            List<Multibet> multibets = new ArrayList<>(createArrayByDbCursor(c, Multibet.class));

            for (Multibet m : multibets) {
                List<Bet> bets = Bet.getSubBetsByMultibetId(m.id);

                // Combined odd of all sub bets
                double coefficient = 1;
                for (Bet sub : bets) {
                    coefficient *= sub.odd;
                }

                switch (m.status) {
                    case BetStatus.HALF_LOSS:
                        result += m.stake / 2;
                        break;
                    case BetStatus.VOID:
                        result += m.stake;
                        break;
                    case BetStatus.HALF_WIN:
                        result += m.stake / 2 * coefficient + m.stake / 2;
                        break;
                    case BetStatus.WIN:
                        result += m.stake * coefficient;
                        break;
                }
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

    /**
     * Returns the ids of settled multibets (status not 0), filtered by optional bookmaker, sport
     * and date range; a null argument drops that filter. Sport and dates are tested on the joined
     * sub-bets, so a multibet matches when at least one sub-bet meets all those conditions in the
     * same row.
     */
    public static List<Integer> getBetsMultiHistory(Integer bookmakerId, Integer sportId, DateTime fromDate, DateTime toDate) {
        ArrayList<Integer> results = new ArrayList<>();

        // DISTINCT is needed because the join yields one row per sub-bet, which would otherwise
        // repeat a multibet id.
        String sql = "SELECT DISTINCT m.id FROM multibet AS m ";
        sql += " INNER JOIN bet AS b ON b.multibet_id = m.id ";
        sql += " WHERE m.status <> 0 ";

        if (bookmakerId != null) {
            sql += " AND m.bookmaker_id = ? ";
        }
        if (sportId != null) {
            sql += " AND b.sport = ? ";
        }
        if (fromDate != null) {
            sql += " AND b.date >= ? ";
        }
        if (toDate != null) {
            sql += " AND b.date <= ?";
        }

        // Arguments are added in the same order as the placeholders above. Changing one block
        // without the other shifts every later binding.
        ArrayList<String> selectionArgs = new ArrayList<>();
        if (bookmakerId != null) {
            selectionArgs.add(bookmakerId.toString());
        }
        if (sportId != null) {
            selectionArgs.add(sportId.toString());
        }
        if (fromDate != null) {
            // Dates are bound as epoch milliseconds, the format getContentValues uses for this
            // table's own dates.
            selectionArgs.add(String.valueOf(fromDate.getMillis()));
        }
        if (toDate != null) {
            selectionArgs.add(String.valueOf(toDate.getMillis()));
        }

        Cursor c = null;

        String[] selectionArgsArray = selectionArgs.toArray(new String[selectionArgs.size()]);
        try {
            c = getDatabase().rawQuery(sql, selectionArgsArray);

            c.moveToFirst();
            while (!c.isAfterLast()) {
                results.add(c.getInt(0));

                c.moveToNext();
            }

        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return results;
    }

    @Override
    public void byDb(DbCursor dbItem) {
        this.id = dbItem.intForColumn("id");
        this.status = dbItem.intForColumn("status");
        this.money = dbItem.doubleForColumn("money");
        this.stake = dbItem.doubleForColumn("stake");
        this.bookmakerId = dbItem.intForColumn("bookmaker_id");
        this.createdAt = dbItem.dateForColumn("created_at");
        this.updatedAt = dbItem.dateForColumn("updated_at");
        // Read as nullable so that an empty tipster column yields null rather than a number.
        this.tipsterId = dbItem.nullableIntForColumn("tipster_id");
    }

    /**
     * Writes to the database immediately, unlike a direct assignment to status.
     */
    public void updateStatus(int status) {
        this.status = status;
        saveOrUpdate(this);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("status", this.status);
        values.put("money", this.money);
        values.put("stake", this.stake);
        values.put("bookmaker_id", this.bookmakerId);
        // Dates are stored as milliseconds
        values.put("created_at", DateUtils.toMilliseconds(this.createdAt));
        values.put("updated_at", DateUtils.toMilliseconds(this.updatedAt));
        values.put("tipster_id", this.tipsterId);

        return values;
    }

    /**
     * Copies only stake, bookmaker and money. The id, status, timestamps and tipster stay as they
     * were, so the target keeps its identity when saved.
     */
    public void copyFrom(Multibet other) {
        this.stake = other.stake;
        this.bookmakerId = other.bookmakerId;
        this.money = other.money;
    }

    /**
     * An id above 0 marks a stored row, so only updatedAt moves; a new record gets createdAt and
     * leaves updatedAt untouched. Call it before saving.
     */
    public void applyCreatedAtUpdatedAt() {
        if (this.id > 0) {
            this.updatedAt = DateTime.now();
        } else {
            this.createdAt = DateTime.now();
        }
    }

    /**
     * The states go into the SQL text through joinForInStatement with a comma separator rather
     * than as bound arguments, and rawQuery gets no arguments. A failure is logged and 0 is
     * returned.
     */
    public static int getCountByStates(Integer... states) {
        int count = 0;
        String sql = "SELECT COUNT(*) AS result FROM multibet WHERE status IN ("
                + joinForInStatement(states, ", ");
        sql += ")";

        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }

        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    @Override
    public String getIdWhereStatement() {
        return "id = ?";
    }

    @Override
    public String getTableName() {
        return "multibet";
    }
}
