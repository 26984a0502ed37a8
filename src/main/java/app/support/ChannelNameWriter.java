/*
 * Static helper that replaces a notification channel's display name.
 */
package app.support;

import android.app.NotificationChannel;

public abstract class ChannelNameWriter {
    public static void setName(NotificationChannel notificationChannel, CharSequence charSequence) {
        notificationChannel.setName(charSequence);
    }
}
