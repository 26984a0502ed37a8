/*
 * Forwards the notification id, notification and foreground service type unchanged to the
 * service's three-argument startForeground, an Android API level 29 method.
 */
package app.service;

import android.app.Notification;

import androidx.work.impl.foreground.SystemForegroundService;

public abstract class ServiceForegroundHelper {
    public static void startForegroundService(SystemForegroundService service, int notificationId, Notification notification, int foregroundType) {
        service.startForeground(notificationId, notification, foregroundType);
    }
}
