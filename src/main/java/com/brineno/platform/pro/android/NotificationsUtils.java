/*
 * Reports whether the user allows this app's notifications, as the system NotificationManager
 * reports it.
 */
package com.brineno.platform.pro.android;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationsUtils {
    // 是否允许通知
    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }
}
