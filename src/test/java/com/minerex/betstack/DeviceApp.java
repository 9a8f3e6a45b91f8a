package com.minerex.betstack;

import android.provider.Settings;

/**
 * App as a phone runs it: a phone has an ANDROID_ID, which App sends as the device id, while
 * Robolectric's settings hold none. Named as the application in robolectric.properties.
 */
public class DeviceApp extends App {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4a61");
        super.onCreate();
    }
}
