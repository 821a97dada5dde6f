/*
 * Builds and posts a notification that opens a given intent, placed above the parent activities
 * declared for CameraActivity in the back stack. The channel is created on API 26 and later before
 * each notification is built. Every notification uses the same id, so a new one replaces the one
 * currently shown.
 */
package com.peldatia.bandpix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.NotificationData;
import com.peldatia.bandpix.features.camera.CameraActivity;

public class NotificationHelper {

    /**
     * The same id is used to create the channel and to attach notifications to it, so the two must
     * stay equal.
     */
    public static final String CHANNEL_ID = "bandpix";

    /**
     * From API 26 a notification shows only in a channel. Creating the channel again is harmless.
     */
    public static String createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id is returned on every API level, so callers can pass it to the builder without
        // checking the version.
        return CHANNEL_ID;
    }

    public static void showNotification(Intent intent, Context context, NotificationData notificationData) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent chain declared for CameraActivity; the given intent is then pushed on
        // top, so Back from it leads into that chain.
        stackBuilder.addParentStack(CameraActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call reuses the same PendingIntent
        // and replaces its extras. FLAG_IMMUTABLE keeps the intent from being changed by the
        // receiver.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createChannel(context))
                .setSmallIcon(notificationData.getIconResId())
                .setContentTitle(notificationData.getTitle())
                .setContentText(notificationData.getContent())
                .setAutoCancel(true)
                .setVibrate(new long[]{100, 100})
                .setPriority(2)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(resultPendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later this replaces the small icon set above, and the regular icon
            // becomes the large icon instead.
            builder.setSmallIcon(notificationData.getNotiIconResId());
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationData.getIconResId()));
        }

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id of 1 makes each call replace the notification currently shown rather than
        // add a new one.
        mNotifyMgr.notify(1, builder.build());
    }
}
