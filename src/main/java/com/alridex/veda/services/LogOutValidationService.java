/*
 * A BroadcastReceiver that turns an alarm's intent into a notification. Its reminder subclasses
 * add nothing of their own, so every reminder is shown the same way on the shared "reminders"
 * channel.
 */
package com.alridex.veda.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alridex.shree_bajrabarahi_secondary_school.R;

/** An alarm's reminder: shows its "date" (the title) and "message" extras as a notification. */
public class LogOutValidationService extends BroadcastReceiver {
    private static final String CHANNEL = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (O). Creating a channel whose id
        // already exists keeps the user's settings for it, so repeating this on every receive does
        // no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id is the clock's value cast to int, so each reminder gets its own notification
        // instead of replacing the previous one. A missing extra makes that line of the
        // notification empty.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.ic_notification_bell)
                .setContentTitle(intent.getStringExtra("date"))
                .setContentText(intent.getStringExtra("message"))
                .setAutoCancel(true)
                .build());
    }
}
