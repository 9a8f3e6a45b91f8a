/*
 * Gives typed access to one private SharedPreferences file: each public getter or setter maps a
 * fixed key to a private helper that opens the file by name and reads or writes one value. Missing
 * keys read as 0 for float and long, -1 for int, false for boolean and null for string, and
 * callers treat these defaults as "not set". Writes use apply(), which updates memory at once and
 * writes to disk asynchronously without reporting failure.
 */
package com.minerex.betstack;

import android.content.Context;
import android.content.SharedPreferences;

public class BDPreferences {

    /**
     * These strings are the stored key names; changing one makes existing values read back as
     * defaults.
     */
    private final String LOCALE = "locale";
    private final String STAKE_VALUE = "stake_value";
    private final String MINUTES_TO_REMIND_FOR_BET = "minutes_to_remind_for_ber";
    private final String USER_TERMS_AND_CONDITIONS_ID = "user_terms_and_conditions_id";
    private final String USER_RATED_APP = "user_rated_app_v2";
    private final String LAST_USER_RATE_ATTEMPT_DATE_MILLIS = "last_rate_dialog_shown_date_millis_v2";

    /**
     * Kept for the object's lifetime; App passes itself.
     */
    private Context context;

    public BDPreferences(Context context) {
        this.context = context;
    }

    private SharedPreferences getInstance(Context context) {
        // Android returns the same cached object for the same name, so reopening it on every call
        // is cheap.
        return context.getSharedPreferences("bd_shared_preferred", Context.MODE_PRIVATE);
    }

    private void setFloat(String key, float value) {
        SharedPreferences prefs = getInstance(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    private float getFloat(String key) {
        SharedPreferences prefs = getInstance(context);
        return prefs.getFloat(key, 0);
    }

    private void setInt(String key, int value) {
        SharedPreferences prefs = getInstance(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private int getInt(String key) {
        SharedPreferences prefs = getInstance(context);
        // A default of -1 lets App tell an unset reminder setting from a stored 0.
        return prefs.getInt(key, -1);
    }

    private void setLong(String key, long value) {
        SharedPreferences prefs = getInstance(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private long getLong(String key) {
        SharedPreferences prefs = getInstance(context);
        // 0 marks that no rate attempt has been recorded yet; App seeds it on first start.
        return prefs.getLong(key, 0);
    }

    private void setBoolean(String key, boolean value) {
        SharedPreferences prefs = getInstance(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private boolean getBoolean(String key) {
        SharedPreferences prefs = getInstance(context);
        return prefs.getBoolean(key, false);
    }

    private void setString(String key, String value) {
        SharedPreferences prefs = getInstance(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String getString(String key) {
        SharedPreferences prefs = getInstance(context);
        // null means no locale was chosen, so App falls back to the system language.
        return prefs.getString(key, null);
    }

    public String getLocale() {
        return getString(LOCALE);
    }

    public void setLocale(String local) {
        setString(LOCALE, local);
    }

    public float getStakeValue() {
        return getFloat(STAKE_VALUE);
    }

    public void setStakeValue(float value) {
        setFloat(STAKE_VALUE, value);
    }

    public int getMinutesToRemindForBet() { return getInt(MINUTES_TO_REMIND_FOR_BET); }

    public void setMinutesToRemindForBet(int value) { setInt(MINUTES_TO_REMIND_FOR_BET, value); }

    public boolean getUserRatedApp() {
        return getBoolean(USER_RATED_APP);
    }

    public void setUserRatedApp(boolean ratedApp) {
        setBoolean(USER_RATED_APP, ratedApp);
    }

    public long getLastUserRateAttemptDateMillis() {
        return getLong(LAST_USER_RATE_ATTEMPT_DATE_MILLIS);
    }

    public void setLastUserRateAttemptDateMillis(long dateMillis) {
        setLong(LAST_USER_RATE_ATTEMPT_DATE_MILLIS, dateMillis);
    }

    /**
     * Returns -1 when no id has been stored.
     */
    public int getUserTermsAndConditionsId() {
        return getInt(USER_TERMS_AND_CONDITIONS_ID);
    }

    public void setUserTermsAndConditionsId(int id) {
        setInt(USER_TERMS_AND_CONDITIONS_ID, id);
    }

}
