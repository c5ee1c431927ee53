/*
 * Cancels the calendar reminder alarms of one category and schedules the current student's yearly
 * birthday alarm. Both take their context from AppController, so its onCreate must have run first.
 * Category alarms go through AlarmUtils, keyed by the CalendarServices receiver with the category
 * as action. The birthday alarm is set directly on AlarmManager, with its request code stored
 * under a preference of its own.
 */
package com.alridex.veda.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.alridex.veda.services.BirthdayReminderServices;
import com.alridex.veda.services.CalendarServices;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Calendar reminders (CalendarServices, one action per calendar category) and the current student's birthday wish. */
public class CalenderNotificationUtil {

    public static void cancelAlarmByCategory(String category) {
        Context context = AppController.getInstance();
        // This intent must match the one the reminders were added with: the same CalendarServices
        // component and the category as action. AlarmUtils derives both its preference key and its
        // PendingIntents from these.
        AlarmUtils.cancelAllAlarms(context, new Intent(context, CalendarServices.class).setAction(category));
    }

    public static class ScheduleAlarm {

        /**
         * Sets the wish for 09:00 of the current student's next birthday (its "dob"). The request code is kept under
         * "birthday" + studentId, where the menu finds it to cancel the alarm.
         */
        public static void scheduleBirthdayWishes() {
            Context context = AppController.getInstance();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String userName = prefs.getString("userName", "");
            // The key depends on studentId, so each student keeps their own birthday request code.
            String birthdayKey = "birthday" + prefs.getString("studentId", "");
            try {
                // The profile is stored per user name. A missing entry parses as {}, and
                // getString("dob") then throws JSONException; the catch below absorbs it, so no
                // alarm is set.
                JSONObject details = new JSONObject(prefs.getString("studentProfileDetail" + userName, "{}"));
                Calendar dob = Calendar.getInstance();
                // Only the month and day of the dob are used below. parse throws ParseException
                // when the text does not start in the yyyy-MM-dd form.
                dob.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(details.getString("dob")));

                Calendar next = Calendar.getInstance();
                // Calendar.set leaves the milliseconds unchanged, hence the next line. For a 29
                // February birthday in a common year, the lenient Calendar rolls to 1 March.
                next.set(next.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH), 9, 0, 0);
                next.set(Calendar.MILLISECOND, 0);
                // If 09:00 of this year's birthday has already passed, the alarm moves to next
                // year. With a 3 March dob, a call on 10 May sets it for next 3 March, while a
                // call on 3 March at 08:00 sets it for 09:00 that day.
                if (next.getTimeInMillis() < System.currentTimeMillis()) next.add(Calendar.YEAR, 1);

                Intent intent = new Intent(context, BirthdayReminderServices.class);
                intent.putExtra("date", "Happy Birthday");
                intent.putExtra("message", "Happy birthday, " + details.getString("name") + "!");
                // The first call stores a code made from the seconds since the epoch, cast to int.
                // Later calls reuse it, so the PendingIntent matches and AlarmManager replaces the
                // old birthday alarm instead of adding another.
                String requestCode = prefs.getString(birthdayKey, String.valueOf((int) (System.currentTimeMillis() / 1000)));
                prefs.edit().putString(birthdayKey, requestCode).apply();
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(requestCode), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                        .set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
            } catch (Exception e) {
                // Any failure here, such as a missing profile, a bad dob or a bad stored code, is
                // only logged, and nothing is scheduled.
                e.printStackTrace();
            }
        }
    }
}
