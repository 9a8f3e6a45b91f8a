/*
 * Application that creates the preferences wrapper, database and network processor at start, and
 * keeps them reachable through the static instance. onCreate then fills the default reminder
 * minutes, schedules the repeating broadcast to BDReminderReceiver, applies a stored or Spanish
 * system locale, seeds the rate-attempt date and reads ANDROID_ID. sendActionStatistics sends the
 * current UTC time, the device zone and the version code through the processor.
 */
package com.minerex.betstack;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.minerex.betstack.communication.Processor;
import com.minerex.betstack.database.Database;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class App extends Application {

    public static App instance;
    public BDPreferences preferences;

    public Database database;

    public Processor processor;
    public String deviceUUID;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, because the locale step below reads preferences through App.instance.
        instance = this;

        preferences = new BDPreferences(this);
        database = new Database(this);

        processor = new Processor(this);

        // Both calls need preferences, so they must stay after that field is set.
        fillDefaultSettingsValues();
        startBackgroundService();

        //set locale
        String locale = App.instance.preferences.getLocale();

        Resources res = this.getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // A stored locale always wins. Without one, only a Spanish system language is reapplied,
        // and any other language leaves the configuration untouched.
        if (locale != null) {
            conf.locale = new Locale(locale);
            res.updateConfiguration(conf, dm);
        } else {
            Locale systemLocale = conf.locale;//get system default
            if (systemLocale.getLanguage().equalsIgnoreCase("es")) {
                conf.locale = systemLocale;
                res.updateConfiguration(conf, dm);
            }
        }

        initUserRateDate();

        deviceUUID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void initUserRateDate() {
        if (this.preferences.getUserRatedApp())
            return;

        long lastDate = this.preferences.getLastUserRateAttemptDateMillis();
        // Zero is the getLong default, so the current time is stored only on the first start and
        // kept on later ones.
        if (lastDate == 0) {
            DateTime current = DateTime.now();
            this.preferences.setLastUserRateAttemptDateMillis(current.getMillis());
        }
    }

    private void fillDefaultSettingsValues() {
        int minutesToRemindForBet = this.preferences.getMinutesToRemindForBet();
        // getInt returns -1 for a missing key, so a negative value means never set and is replaced
        // by 5; a stored 0 is kept.
        if(minutesToRemindForBet < 0)
            this.preferences.setMinutesToRemindForBet(5);
    }

    private void startBackgroundService() {
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if(manager == null)
            return;

        // RTC with a trigger of 30000 ms after the epoch lies in the past, so the alarm fires at
        // once and then about every 30 s, without waking the device. FLAG_CANCEL_CURRENT on
        // request code 1 replaces the earlier PendingIntent, so each start reschedules one alarm
        // instead of adding another.
        manager.setRepeating(AlarmManager.RTC, 30000, 30000,
                PendingIntent.getBroadcast(this, 1, new Intent(this, BDReminderReceiver.class),
                PendingIntent.FLAG_CANCEL_CURRENT));
    }

    public static App getInstance() {
        return instance;
    }

    public void launchPlayStoreOnApp() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private int getAppVersion() {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = 9;
        }
        return versionCode;
    }

    public void sendActionStatistics(int actionId) {
        // The instant is sent in UTC and the device zone separately, so the server receives both.
        DateTime dateTime = DateTime.now(DateTimeZone.UTC);
        int appVersion = getAppVersion();
        DateTimeZone timeZone = DateTime.now().getZone();
        this.processor.actionStatistics(this.deviceUUID,dateTime, timeZone, actionId, appVersion);
    }

}
