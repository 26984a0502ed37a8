/*
 * Static helper that returns a notification channel's display name.
 */
package app.support;

import android.app.NotificationChannel;

public abstract class ChannelNameReader {
    public static CharSequence getName(NotificationChannel notificationChannel) {
        return notificationChannel.getName();
    }
}
