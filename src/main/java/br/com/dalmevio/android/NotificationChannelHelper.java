/*
 * Wraps the NotificationChannel constructor so a channel is created from id, name and importance
 * in one static call.
 */
package br.com.dalmevio.android;

import android.app.NotificationChannel;

public final class NotificationChannelHelper {
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
