/*
 * Static pass-through helpers for three Android calls: building a NotificationChannel, starting a
 * foreground service from MainActivity, and promoting MediaPlayerService to the foreground with a
 * service type. The private constructor prevents instances.
 */
package com.velvalia.jalra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;

public final class ApiCompat {

    private ApiCompat() { }

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static ComponentName startForegroundService(MainActivity context, Intent intent) {
        return context.startForegroundService(intent);
    }

    public static void startForeground(MediaPlayerService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }
}
