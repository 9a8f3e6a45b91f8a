/*
 * Persists a bet row of the bet table and answers the app's queries over it: listings, history
 * counts, reminders and money totals. byDb and getContentValues map columns to fields. The static
 * query helpers run SQL through DbRecord's database, close the cursor in finally, and log failures
 * instead of throwing, returning empty lists, 0 or -1. A bet with multibet_id NULL is a single; a
 * non-null multibet_id makes it a leg of that multibet, and the money totals and history queries
 * keep to singles. Status values come from BetStatus, where 0 is UNSETTLED.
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

public class Bet extends DbRecord {
    public int id;
    /**
     * Written through DateUtils.toMilliseconds; the date filters bind DateTime.getMillis() values
     * against this column.
     */
    public DateTime date;
    public DateTime createdAt;
    public DateTime updatedAt;

    public int leagueId;
    public int homeTeamId;
    /**
     * Nullable, and read and written as NULL when absent; homeTeamId by contrast is a plain int.
     */
    public Integer awayTeamId;
    public int sport;

    public int pickId;
    public double odd;
    /**
     * The money totals treat stake as the amount put in and stake * odd as the full payout on a
     * win.
     */
    public double stake;

    public int status; //win, dropped/void, lost etc.
    public int bookmakerId;
    /**
     * Only bets with reminder_shown = 0 come back from getAllForReminders.
     */
    public boolean reminderShown;

    /**
     * NULL for a single bet; otherwise the id of the multibet this leg belongs to.
     */
    public Integer multibetId;
    public Integer tipsterId;

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getIdWhereStatement() {
        return "id = ?";
    }

    @Override
    public String getTableName() {
        return "bet";
    }

    /**
     * Nullable columns go through nullableIntForColumn, so NULL stays null instead of becoming 0.
     */
    @Override
    public void byDb(DbCursor cursor) {
        this.id = cursor.intForColumn("id");
        this.date = cursor.dateForColumn("date");
        this.createdAt = cursor.dateForColumn("created_at");
        this.updatedAt = cursor.dateForColumn("updated_at");

        this.leagueId = cursor.intForColumn("league_id");
        this.homeTeamId = cursor.intForColumn("home_team_id");
        this.awayTeamId = cursor.nullableIntForColumn("away_team_id");
        this.sport = cursor.intForColumn("sport");

        this.pickId = cursor.intForColumn("pick_id");
        this.odd = cursor.doubleForColumn("odd");
        this.status = cursor.intForColumn("status");
        this.stake = cursor.doubleForColumn("stake");
        this.bookmakerId = cursor.intForColumn("bookmaker_id");
        this.reminderShown = cursor.boolForColumn("reminder_shown");

        this.multibetId = cursor.nullableIntForColumn("multibet_id");
        this.tipsterId = cursor.nullableIntForColumn("tipster_id");
    }

    @Override
    public ContentValues getContentValues() {
        // id is left out of the values, and null Integer fields are stored as SQL NULL.
        ContentValues cv = new ContentValues();
        cv.put("date", DateUtils.toMilliseconds(date));
        cv.put("created_at", DateUtils.toMilliseconds(createdAt));
        cv.put("updated_at", DateUtils.toMilliseconds(updatedAt));

        cv.put("league_id", leagueId);
        cv.put("home_team_id", homeTeamId);
        cv.put("away_team_id", awayTeamId);
        cv.put("sport", sport);

        cv.put("pick_id", pickId);
        cv.put("odd", odd);
        cv.put("status", status);
        cv.put("stake", stake);
        cv.put("bookmaker_id", bookmakerId);
        cv.put("reminder_shown", reminderShown);

        cv.put("multibet_id", multibetId);
        cv.put("tipster_id", tipsterId);
        return cv;
    }

    /**
     * Copies only the bet's selection and money fields. id, date, timestamps, status and
     * reminderShown stay as they are on this object, so the copy keeps its own identity and
     * settlement state.
     */
    public void copyFrom(Bet bet) {

        this.leagueId = bet.leagueId;
        this.homeTeamId = bet.homeTeamId;
        this.awayTeamId = bet.awayTeamId;
        this.sport = bet.sport;
        this.pickId = bet.pickId;
        this.odd = bet.odd;
        this.stake = bet.stake;
        this.bookmakerId = bet.bookmakerId;

        this.multibetId = bet.multibetId;
        this.tipsterId = bet.tipsterId;
    }

    /**
     * An id above 0 marks a row that already exists, so only updatedAt moves. A new bet (id 0)
     * gets createdAt and leaves updatedAt untouched.
     */
    public void applyCreatedAtUpdatedAt() {
        if (id > 0) {
            updatedAt = DateTime.now();
        } else {
            createdAt = DateTime.now();
        }
    }

    public void updateStatus(int status) {
        this.status = status;
        // Saves at once, so the new status reaches the database without a separate save call.
        DbRecord.saveOrUpdate(this);
    }

    /**
     * Sums stakes on settled singles; UNSETTLED bets and multibet legs are excluded, so it covers
     * the same rows getAllReturned sums over. Returns 0 when the query fails.
     */
    public static double getAllStaked() {

        String sql = "SELECT SUM(stake) FROM bet WHERE status <> ? AND multibet_id IS NULL ";

        double res = 0;
        Cursor cursor = null;
        String[] args = {String.valueOf(BetStatus.UNSETTLED)};

        try {
            cursor = getDatabase().rawQuery(sql, args);
            cursor.moveToFirst();
            res = cursor.getDouble(0);
        } catch (Exception ex) {
            Log.e("query execution error: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    /**
     * Total paid back on settled single bets, summed in Java by status. LOSS adds nothing. With
     * stake 10 and odd 2.0: WIN adds 20, VOID adds 10, HALF_WIN adds 5*2 + 5 = 15 and HALF_LOSS
     * refunds 5. On error, the sum reached so far is returned, which is 0 if the query failed.
     */
    public static double getAllReturned() {
        double returned = 0;

        String sql = "SELECT * FROM bet WHERE status <> ? AND multibet_id IS NULL ";

        Cursor cursor = null;
        String[] args = {String.valueOf(BetStatus.UNSETTLED)};

        try {
            cursor = getDatabase().rawQuery(sql, args);

            // Rows are mapped to Bet objects through byDb before their statuses are summed.
            List<Bet> list = new ArrayList<>(createArrayByDbCursor(cursor, Bet.class));
            for (Bet bet : list) {
                switch (bet.status) {
                    case BetStatus.WIN:
                        returned += bet.stake * bet.odd;
                        break;
                    case BetStatus.VOID:
                        returned += bet.stake;
                        break;
                    case BetStatus.HALF_WIN:
                        returned += (bet.stake / 2)  * bet.odd + bet.stake / 2 ;
                        break;
                    case BetStatus.HALF_LOSS:
                        returned += bet.stake / 2;
                        break;
                }
            }
        } catch (Exception ex) {
            Log.e("query execution error: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return returned;
    }

    /**
     * Profit as a percentage of stake: a profit of 15 on 100 staked gives 15.0. With nothing
     * staked it returns 0 rather than dividing by zero.
     */
    public static double getYield() {
        double profit = getProfit();
        double allStaked = getAllStaked();
        if (allStaked == 0) {
            return 0;
        }

        return profit / allStaked * 100;
    }

    public static double getProfit() {
        // Returned minus staked over settled singles: 120 back on 100 staked gives 20, and losses
        // go negative. Each call runs the staked query, so getYield runs it twice.
        return getAllReturned()  - getAllStaked();
    }


    public static List<Bet> getMySingleBets() {
        List<Bet> list = new ArrayList<>();

        // Status 0 is BetStatus.UNSETTLED, so this returns open singles, newest date first.
        String sql = "SELECT * FROM bet WHERE status = 0 AND multibet_id IS NULL ORDER BY date DESC ";

        Cursor cursor = null;

        try {
            cursor = getDatabase().rawQuery(sql, null);

            list.addAll(createArrayByDbCursor(cursor, Bet.class));

        } catch (Exception ex) {
            Log.e("query execution error: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public static List<Bet> getSubBetsByMultibetId(int multibetId) {
        List<Bet> list = new ArrayList<>();

        // Returns only the unsettled legs of the given multibet; unlike getAllForMultiBet, settled
        // legs are left out.
        String sql = "SELECT * FROM bet WHERE status = 0 AND multibet_id = ? ORDER BY date DESC ";

        Cursor cursor = null;
        String[] args = {String.valueOf(multibetId)};

        try {
            cursor = getDatabase().rawQuery(sql, args);

            list.addAll(createArrayByDbCursor(cursor, Bet.class));

        } catch (Exception ex) {
            Log.e("query execution error: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns the ids of settled singles, newest first, narrowed by whichever filters are
     * non-null; passing all nulls returns every settled single. Both date bounds are inclusive.
     */
    public static List<Integer> getBetsSingleHistory(Integer bookmakerId, Integer sport, DateTime fromDate, DateTime toDate) {
        List<Integer> list = new ArrayList<>();

        String sql = "SELECT DISTINCT id FROM bet WHERE status <> 0 AND multibet_id IS NULL ";

        if (bookmakerId != null) {
            sql += " AND bookmaker_id = ? ";
        }

        if (sport != null) {
            sql += " AND sport = ? ";
        }

        if (fromDate != null) {
            sql += " AND date >= ? ";
        }

        if (toDate != null) {
            sql += " AND date <= ?";
        }

        sql += " ORDER BY date DESC ";

        // Arguments are added in the same order as the clauses above, so each ? binds to its own
        // value; reordering one block without the other would mismatch them. With bookmakerId 3
        // and only fromDate set, the SQL ends "bookmaker_id = ? AND date >= ?" and args are ["3",
        // fromDate millis].
        ArrayList<String> argsList = new ArrayList<>();

        if (bookmakerId != null) {
            argsList.add(bookmakerId.toString());
        }

        if (sport != null) {
            argsList.add(sport.toString());
        }

        if (fromDate != null) {
            argsList.add(String.valueOf(fromDate.getMillis()));
        }

        if (toDate != null) {
            argsList.add(String.valueOf(toDate.getMillis()));
        }

        Cursor cursor = null;
        String[] args = argsList.toArray(new String[argsList.size()]);

        try {
            cursor = getDatabase().rawQuery(sql, args);

            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // adds nothing.
            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {
                list.add(cursor.getInt(0));
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            Log.e("query execution error: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public static int deleteByBookmaker(int bookmakerId) {
        // -1 means the bet delete failed; otherwise this is the number of bet rows removed. The
        // multibet delete does not change the count.
        long count = -1;
        try {
            String whereClause = "bookmaker_id = ?";
            String[] whereArgs = {String.valueOf(bookmakerId)};
            count = getDatabase().delete(
                    "bet",
                    whereClause,
                    whereArgs
            );
            // Its multibets go with their legs, which the delete above removed.
            getDatabase().delete("multibet", whereClause, whereArgs);
        } catch (Exception ex) {
            Log.e("Execute Error: ", ex.getMessage());
        }

        return (int) count;
    }

    public static int deleteByTipster(int tipsterId) {
        // Follows the same return rule as deleteByBookmaker, keyed on tipster_id.
        long count = -1;
        try {
            String whereClause = "tipster_id = ?";
            String[] whereArgs = {String.valueOf(tipsterId)};
            count = getDatabase().delete(
                    "bet",
                    whereClause,
                    whereArgs
            );
            // Its multibets go with their legs, which the delete above removed.
            getDatabase().delete("multibet", whereClause, whereArgs);
        } catch (Exception ex) {
            Log.e("Execute Error: ", ex.getMessage());
        }

        return (int) count;
    }

    /**
     * Counts every settled single, with no filter.
     */
    public static int getBetsHistoryCount() {
        return getBetsHistoryCount(null, null, null, null);
    }

    /**
     * Counts the same rows getBetsSingleHistory lists for the same filters, binding arguments in
     * the same clause order. Returns 0 on an empty result or an error.
     */
    public static int getBetsHistoryCount(Integer bookmakerId, Integer sport, DateTime fromDate, DateTime toDate) {
        int count = 0;

        String sql = "SELECT COUNT(*) AS result FROM bet WHERE status <> 0 AND multibet_id IS NULL ";

        if (bookmakerId != null) {
            sql += " AND bookmaker_id = ? ";
        }

        if (sport != null) {
            sql += " AND sport = ? ";
        }

        if (fromDate != null) {
            sql += " AND date >= ? ";
        }

        if (toDate != null) {
            sql += " AND date <= ?";
        }

        sql += " ORDER BY date DESC ";

        ArrayList<String> argsList = new ArrayList<>();

        if (bookmakerId != null) {
            argsList.add(bookmakerId.toString());
        }

        if (sport != null) {
            argsList.add(sport.toString());
        }

        if (fromDate != null) {
            argsList.add(String.valueOf(fromDate.getMillis()));
        }

        if (toDate != null) {
            argsList.add(String.valueOf(toDate.getMillis()));
        }

        Cursor cursor = null;
        String[] args = argsList.toArray(new String[argsList.size()]);

        try {
            cursor = getDatabase().rawQuery(sql, args);

            cursor.moveToFirst();

            if (cursor.isAfterLast() == false) {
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

    /**
     * For reminders
     */
    public static List<Bet> getAllForReminders(int timeToReminder) {
        List<Bet> list = new ArrayList<>();

        // Picks unsettled bets not yet reminded whose date is at most now plus timeToReminder
        // minutes, so bets already past are included. With 30, a bet starting in 20 minutes or one
        // already started qualifies, but one starting in 40 minutes does not.
        String sql = "SELECT * FROM bet WHERE status = 0 AND reminder_shown = 0 AND date <= ? ORDER BY date DESC ";

        Cursor cursor = null;
        String[] args = {String.valueOf(DateTime.now().plusMinutes(timeToReminder).getMillis())};

        try {
            cursor = getDatabase().rawQuery(sql, args);

            list.addAll(createArrayByDbCursor(cursor, Bet.class));

        } catch (Exception ex) {
            Log.e("query execution error: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Counts bet rows in the given states with no multibet filter, so legs count along with
     * singles, then adds Multibet.getCountByStates for the same states.
     */
    public static int getCountByStates(Integer... states) {
        int count = 0;

        String sql = "SELECT COUNT(*) AS result FROM bet WHERE status IN (" +
                joinForInStatement(states, ", ") + ")";

        Cursor cursor = null;

        try {
            cursor = getDatabase().rawQuery(sql, null);

            cursor.moveToFirst();

            if (cursor.isAfterLast() == false) {
                count = cursor.getInt(0);
            }

        } catch (Exception ex) {
            Log.e("query execution error: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count + Multibet.getCountByStates(states);
    }

    /**
     * Returns every leg of the multibet, whatever its status, in no set order.
     */
    public static ArrayList<Bet> getAllForMultiBet(int multibetId) {
        ArrayList<Bet> list = new ArrayList<>();
        String sql = "SELECT * FROM bet WHERE multibet_id = ? ";

        Cursor cursor = null;
        String[] args = {String.valueOf(multibetId)};

        try {
            cursor = getDatabase().rawQuery(sql, args);

            list.addAll(createArrayByDbCursor(cursor, Bet.class));

        } catch (Exception ex) {
            Log.e("query execution error: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns only the ids of every leg of the multibet, in any status.
     */
    public static List<Integer> getAllIdsForMultiBet(int multibetId) {
        List<Integer> list = new ArrayList<>();
        String sql = "SELECT id FROM bet WHERE multibet_id = ? ";

        Cursor cursor = null;
        String[] args = {String.valueOf(multibetId)};

        try {
            cursor = getDatabase().rawQuery(sql, args);

            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {
                list.add(cursor.getInt(0));
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            Log.e("query execution error: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Deletes the given ids in one statement; failures are only logged, and nothing reports how
     * many rows were removed.
     */
    public static void deleteByIds(Integer... ids) {
        String sql = "DELETE FROM bet WHERE id IN (" + joinForInStatement(ids, ", ") + ")";

        try {
            getDatabase().execSQL(sql);
        } catch (Exception ex) {
            Log.e("query execution error: ", ex.getMessage());
        }
    }

}
