/*
 * Owns the app's SQLite connection and brings the database file to the target version when
 * constructed. If the file cannot be opened, the create script from assets runs; otherwise each
 * numbered update script above the stored version runs. Scripts are split into chunks at delimiter
 * lines, and each chunk runs in its own transaction on the connection that getConnection opens
 * lazily and caches until closeConnection.
 */
package com.minerex.betstack.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.minerex.betstack.App;
import com.minerex.betstack.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * One flaw is assumption that there are no comments in files which could start with something that would imitate SQL delimiter
 * */
public class Database {

    private static final String DATABASE_TAG = "Database";
    private static final String DB_SQL_DELIMITER = "--BEGIN-TABLE--";
    private static final String DB_NAME = "bet_stack.db";
    /**
     * An update script must exist at sql/update/<n>.sql for every n from the installed version
     * plus one up to this value.
     */
    private static final int DB_DESIRED_VERSION = 3;
    private SQLiteDatabase database;
    private App app;

    public Database(App app) {
        this.app = app;
        createOrUpdate(app);
    }

    public SQLiteDatabase getConnection() {
        if (null == database)
            database = SQLiteDatabase.openDatabase(app.getDatabasePath(DB_NAME).getPath(), null, 4);

        return database;
    }

    public static boolean databaseExists(Context context) {
        SQLiteDatabase db = null;
        // Any failure to open the file read-only counts as the database not existing, which sends
        // createOrUpdate down the create path.
        try {
            String path = context.getDatabasePath(DB_NAME).getPath();
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            db.close();
        } catch (Exception e) {
            // database doesn't exist yet.
            return false;
        }

        return true;
    }

    public void closeConnection() throws Throwable {

        if (null != database) {
            database.close();
            database = null;
        }
    }

    public void createOrUpdate(Context context) {

        if (!databaseExists(context)) {
            createDatabase(context);
        } else {
            updateDatabase(context);
        }
    }

    public void createDatabase(Context context) {
        try {
            // Creates the empty file. The script's statements then run on the connection that
            // insertSQLData opens through getConnection, and setVersion below uses the same cached
            // field.
            app.openOrCreateDatabase(DB_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null).close();

            String create_sql_path = "sql/create/create.sql";

            readFromFile(create_sql_path, context);

            database.setVersion(DB_DESIRED_VERSION);

        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    public void updateDatabase(Context context) {
        try {
            SQLiteDatabase connection = getConnection();

            int currentVersion = connection.getVersion();

            // if necessary, run update scripts
            if (currentVersion < DB_DESIRED_VERSION) {
                for (int i = currentVersion + 1; i <= DB_DESIRED_VERSION; i++) {
                    String update_sql_path = "sql/update/" + i + ".sql";
                    readFromFile(update_sql_path, context);
                }
                connection.setVersion(DB_DESIRED_VERSION);
            }

        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    public void readFromFile(String dbFile, Context context) {
        BufferedReader br = null;
        InputStream thisStream = null;
        InputStreamReader isr = null;
        StringBuilder lineBuffer = new StringBuilder();

        try {
            thisStream = context.getResources().getAssets().open(dbFile, AssetManager.ACCESS_RANDOM);
            isr = new InputStreamReader(thisStream);
            br = new BufferedReader(isr);
            // Lines are appended with no separator, so a line break in a script does not act as
            // whitespace inside a chunk.
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                String trimmed = line.trim();

                // A delimiter line ends the current chunk, which is executed before the buffer is
                // reset; the delimiter line itself is never executed.
                if (trimmed.startsWith(DB_SQL_DELIMITER)) {
                    if (lineBuffer.length() > 0) {
                        insertSQLData(lineBuffer);
                    }
                    lineBuffer.setLength(0);
                    continue;
                }

                lineBuffer.append(line);
            }

            // Executes whatever follows the last delimiter. An empty buffer is skipped by
            // insertSQLData.
            insertSQLData(lineBuffer);
        } catch (Exception e) {
            // Reaches the caller, so a script that cannot be read does not count as applied.
            throw new RuntimeException(e);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (isr != null)
                    isr.close();

                if (thisStream != null)
                    thisStream.close();

                if (br != null)
                    br.close();

            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    public void insertSQLData(StringBuilder lineBuffer) {
        // Each chunk goes to execSQL as one statement in its own transaction. On failure the
        // exception is logged and setTransactionSuccessful is skipped, so endTransaction rolls the
        // chunk back and the buffer is left for the caller to reset.
        if (!lineBuffer.toString().isEmpty()) {

            SQLiteDatabase database = getConnection();
            database.beginTransaction();

            try {

                Log.d(DATABASE_TAG, "INSERT: " + lineBuffer.toString());
                database.execSQL(lineBuffer.toString());
                lineBuffer.delete(0, lineBuffer.length());
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                Utils.writeExceptionLog(ex);
                Log.e("SQL execution error", ex.getMessage());
            } finally {
                database.endTransaction();
            }
        }
    }
}
