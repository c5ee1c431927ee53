/*
 * Schedules one-shot wake-up broadcasts and remembers the request codes used, grouped by target
 * receiver and action. addAlarm records the code in the preferences before setting the alarm.
 * cancelAllAlarms rebuilds a PendingIntent for each recorded code, cancels it, then drops the
 * whole set. Both calls must get an Intent with the same component and action, because the
 * preference key and the matching PendingIntents are derived from it.
 */
package com.alridex.veda.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Alarms that broadcast an intent to one of the app's receivers. The request codes of each receiver (and action) are
 * kept in the preferences, so that all its alarms can be cancelled at once.
 */
public class AlarmUtils {

    public static void addAlarm(Context context, Intent intent, int requestCode, long atMillis) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The set returned by getStringSet must not be changed in place, hence the copy. Adding a
        // code that is already there keeps a single entry.
        Set<String> codes = new HashSet<>(prefs.getStringSet(key(intent), new HashSet<>()));
        codes.add(String.valueOf(requestCode));
        prefs.edit().putStringSet(key(intent), codes).apply();
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, atMillis, pendingIntent(context, intent, requestCode));
    }

    public static void cancelAllAlarms(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // parseInt reverses the String.valueOf used in addAlarm. Cancelling only works with a
        // PendingIntent equal to the scheduled one, meaning the same request code and an intent
        // with the same action and component.
        for (String code : prefs.getStringSet(key(intent), new HashSet<>())) {
            alarmManager(context).cancel(pendingIntent(context, intent, Integer.parseInt(code)));
        }
        // The key goes even if the system held no such alarms, so a second call finds an empty set
        // and does nothing.
        prefs.edit().remove(key(intent)).apply();
    }

    private static String key(Intent intent) {
        // The key is "alarms" + the receiver's class name + the action, or + "" when there is
        // none. So the same receiver with two different actions keeps two separate sets.
        return "alarms" + intent.getComponent().getClassName() + (intent.getAction() == null ? "" : intent.getAction());
    }

    private static PendingIntent pendingIntent(Context context, Intent intent, int requestCode) {
        // An equal PendingIntent is reused, and FLAG_UPDATE_CURRENT refreshes its extras. Setting
        // the same code again therefore replaces the earlier alarm instead of adding a second one.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
