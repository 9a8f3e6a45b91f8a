/*
 * Formats Joda DateTime values with the device's default date and time patterns, and converts them
 * to epoch milliseconds; null becomes an empty string or zero.
 */
package com.minerex.betstack.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;

public class DateUtils {
    public static String getOSFormattedDate(DateTime dateTime) {
        if (dateTime == null) {
            return "";
        }
        // Takes the medium date pattern for the default locale and lets Joda format with it.
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM);
        return dateTime.toString(dateFormat.toLocalizedPattern());
    }

    public static String getOSFormattedTime(Context context, DateTime dateTime) {
        if (dateTime == null) {
            return "";
        }
        SimpleDateFormat timeFormat = (SimpleDateFormat) android.text.format.DateFormat.getTimeFormat(context);
        return dateTime.toString(timeFormat.toLocalizedPattern());
    }

    public static Long toMilliseconds(DateTime dateTime) {
        return (dateTime == null) ? 0l : dateTime.getMillis();

    }

    public static String getOSFormattedDateTime(Context context, DateTime dateTime) {
        // With a null dateTime both parts are empty, so the result is a single space.
        return String.format(Locale.getDefault(), "%s %s", DateUtils.getOSFormattedDate(dateTime), DateUtils.getOSFormattedTime(context, dateTime));
    }
}
