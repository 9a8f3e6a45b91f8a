/*
 * Posts a tray notification that opens MainActivity, with the caller's id and multi-bet flag as
 * extras. Each call takes a fresh id from a static counter, so notifications and their pending
 * intents do not replace one another. On Android O and later, the channel named in the builder is
 * created before posting.
 */
package com.minerex.betstack.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.minerex.betstack.R;
import com.minerex.betstack.ui.MainActivity;

import org.joda.time.DateTime;

public class NotificationUtils {
    /**
     * Shared by all calls and incremented before use, so the first notification gets 101; the
     * count starts over when the process restarts.
     */
    private static int notificationId = 100;

    public static void displayTrayNotification(Context context, int id, boolean isMultiBet, String title, String text) {
        ++notificationId;

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("id", id);
        notificationIntent.putExtra("isMultiBet", isMultiBet);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // setFlags replaces the flags set just above, so the wrapped intent carries only CLEAR_TOP
        // and SINGLE_TOP; FLAG_CANCEL_CURRENT cancels any matching pending intent before this one
        // is made.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);
        long when = DateTime.now().getMillis();
        Notification n = nBuilder.setSmallIcon(R.drawable.logo)
                .setTicker(title)
                .setColor(0xff3300)
                .setWhen(when)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(inboxStyle.setBigContentTitle(title).setSummaryText(text))
                .setContentIntent(contentIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(text)
                .setChannelId("bet-stack-channel-01")
                .build();
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; the id must match setChannelId above,
        // and creating a channel that already exists leaves its settings unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("bet-stack-channel-01", "Bet Stack Notifications", NotificationManager.IMPORTANCE_HIGH);
            nManager.createNotificationChannel(channel);
        }

        nManager.notify(notificationId, n);
    }
}
