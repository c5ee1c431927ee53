/*
 * Robolectric tests start the Dashboard activity against the test SchoolServer and the default
 * shared preferences, then check what it does: the activities it starts, its toasts, alarms and
 * tabs, and the records the server keeps. Each test gets its Dashboard through start(), which
 * records the controller so tearDown can pause, stop and destroy it. setUp fetches the server
 * before each test so that student() and the assertions read its JSON data. Preference entries
 * written before start() steer what the activity does when it is created. Network results arrive
 * only after the main looper has run for a while, so many checks poll with idleMainUntil.
 */
package com.alridex.veda.activities;

import static com.alridex.veda.TestSupport.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.TestSupport;
import com.alridex.veda.fragment.Menu;
import com.alridex.veda.fragment.calendar.EnglishCalendarFragment;
import com.alridex.veda.fragment.calendar.NepaliCalendarFragment;
import com.alridex.veda.services.LogOutValidationService;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import java.util.ArrayList;
import java.util.List;
import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * The preferences come from the application context, so they are the same default file the
     * activity reads and writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private SchoolServer server;
    /**
     * Every controller a test builds is kept here, so tearDown can destroy all of them, including
     * the second Dashboard some tests start.
     */
    private final List<ActivityController<Dashboard>> dashboards = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** Destroys the Dashboards a test started: a resumed one would hear later tests' broadcasts. */
    @After
    public void tearDown() {
        for (ActivityController<Dashboard> dashboard : dashboards) dashboard.pause().stop().destroy();
    }

    private Dashboard start() {
        // setup() runs the activity through create, start and resume, so it is live and registered
        // for broadcasts until tearDown.
        ActivityController<Dashboard> dashboard = Robolectric.buildActivity(Dashboard.class).setup();
        dashboards.add(dashboard);
        return dashboard.get();
    }

    /**
     * Searches the server's students array by the app_user_id string and returns that record
     * itself. Tests change it with addProperty before start() so the server reports the changed
     * record. An unknown id throws an AssertionError that names the id, so a mistyped id fails the
     * test at this point.
     */
    private JsonObject student(String appUserId) {
        for (JsonElement e : server.data().getAsJsonArray("students")) {
            if (e.getAsJsonObject().get("app_user_id").getAsString().equals(appUserId)) return e.getAsJsonObject();
        }
        throw new AssertionError(appUserId);
    }

    private ViewPager pager(Dashboard dashboard) {
        return dashboard.findViewById(R.id.dashboardViewPager);
    }

    @Test
    public void firstStartShowsFourTabsAndOpensLogIn() {
        // No one is signed in here, so the Dashboard sends the user to LogIn.
        Dashboard dashboard = start();
        assertEquals(4, ((TabLayout) dashboard.findViewById(R.id.dashboardTabLayout)).getTabCount());
        // Page index 3 of the pager adapter is the menu fragment.
        assertTrue(((com.alridex.veda.adapter.DashboardViewPagerAdapter) pager(dashboard).getAdapter()).getItem(3) instanceof Menu);
        assertEquals(LogIn.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zoomResultIsShown() throws Exception {
        start();
        // Polls for up to 5000 ms for the exact toast text the activity shows once Zoom SDK
        // initialization reports its result.
        idleMainUntil(() -> ShadowToast.showedToast("Failed to initialize Zoom SDK. Error: 1, internalErrorCode=0"), 5000);
    }

    @Test
    public void passedValidTillLogsTheStudentOut() throws Exception {
        TestSupport.signIn(context, "aarav");
        // A valid_till already in the past makes the Dashboard log this student out when it
        // starts.
        student("101").addProperty("valid_till", "2026-01-01");
        Dashboard dashboard = start();
        // The logged-in flag is stored per user under "loggedIn" plus the user name, and it
        // defaults to false, so the wait ends once the flag is cleared or removed.
        idleMainUntil(() -> !prefs.getBoolean("loggedInaarav", false), 10000);
        assertEquals("101", server.data().getAsJsonArray("logouts").get(0).getAsJsonObject().get("app_user_id").getAsString());
        // After the logout the Dashboard starts itself again rather than LogIn.
        assertEquals(Dashboard.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disabledStudentIsLoggedOut() throws Exception {
        TestSupport.signIn(context, "sita");
        student("102").addProperty("disabled", true);
        start();
        idleMainUntil(() -> !prefs.getBoolean("loggedInsita", false), 10000);
        // The default value is also "", so this passes whether userName was removed or set to an
        // empty string.
        assertEquals("", prefs.getString("userName", ""));
    }

    @Test
    public void laterValidTillSetsTheReminderTwoDaysBeforeAt0915() throws Exception {
        TestSupport.signIn(context, "aarav");
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Other alarms may also be scheduled, so the wait looks only for the alarm whose
        // PendingIntent targets LogOutValidationService.
        idleMainUntil(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> isValidityReminder(a.operation)), 10000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> isValidityReminder(a.operation)).findFirst().get();
        Calendar expected = Calendar.getInstance();
        // clear() zeroes every field, seconds and milliseconds included, so the expected millis
        // match a trigger set exactly at 09:15 in the default time zone.
        expected.clear();
        expected.set(2027, Calendar.JULY, 13, 9, 15);
        assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime);
        // The trigger is two days before the date named in this message. The text, including the
        // space before the full stop, must match exactly.
        assertEquals("Your account will be disabled after 2027-07-15 .", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
    }

    /**
     * Identifies an alarm by the component class of the intent saved in its PendingIntent.
     */
    private static boolean isValidityReminder(android.app.PendingIntent operation) {
        return shadowOf(operation).getSavedIntent().getComponent().getClassName().equals(LogOutValidationService.class.getName());
    }

    @Test
    public void tappedPushOpensItsScreen() throws Exception {
        TestSupport.signIn(context, "aarav");
        // These entries record a tapped push for the signed-in user, and directActivityTo names
        // where it leads.
        prefs.edit().putBoolean("newPushNotification", true).putString("pushNotificationUser", "aarav")
                .putString("directActivityTo", "homework").commit();
        Dashboard dashboard = start();
        // With directActivityTo set to "homework", the Dashboard opens Homework.
        assertEquals(Homework.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // pushNotificationUser is still aarav from the first commit. Without a destination, a
        // second Dashboard only selects pager page 1.
        prefs.edit().putBoolean("newPushNotification", true).remove("directActivityTo").commit();
        assertEquals(1, pager(start()).getCurrentItem());
    }

    @Test
    public void broadcastShowsItsDialogAndOnlineClassHasView() {
        Dashboard dashboard = start();
        // Page 1 is selected first, so a page 0 at the end shows that the View button moved the
        // pager.
        pager(dashboard).setCurrentItem(1);
        Intent push = new Intent("1000").putExtra("title", "Maths class").putExtra("message", "Starts at 10").putExtra("type", "online_class");
        // The broadcast goes through LocalBroadcastManager with action "1000", so only receivers
        // registered locally for that action get it.
        LocalBroadcastManager.getInstance(dashboard).sendBroadcast(push);
        // Idling delivers the broadcast, and the Dashboard shows its alert dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Button view = null;
        // Keeps the last shown AlertDialog whose positive button reads "View". If there is none,
        // view stays null and performClick fails the test with a NullPointerException.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("View")) {
                view = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
            }
        }
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, pager(dashboard).getCurrentItem());
    }

    @Test
    public void notificationTabSendsSeenAndClearsTheBadge() throws Exception {
        TestSupport.signIn(context, "aarav");
        // Two unread notifications are flagged for aarav, so the badge on tab 1 should read "2".
        prefs.edit().putBoolean("unreadNotificationaarav", true).putInt("unreadNotificationCount", 2).commit();
        Dashboard dashboard = start();
        TextView badge = ((TabLayout) dashboard.findViewById(R.id.dashboardTabLayout)).getTabAt(1).getCustomView().findViewById(R.id.tabText);
        assertEquals("2", badge.getText().toString());
        pager(dashboard).setCurrentItem(1);
        // The badge is hidden as soon as the page is selected, before the looper is idled.
        assertEquals(View.GONE, badge.getVisibility());
        // Marking the notifications seen is a server request, so the test polls until the server's
        // third notification is marked seen.
        idleMainUntil(() -> student3Seen(), 10000);
        ListView personal = dashboard.findViewById(R.id.vpNotification).findViewById(R.id.lvNotification);
        // The personal notification list fills asynchronously, and two entries are expected.
        idleMainUntil(() -> personal.getAdapter() != null && personal.getAdapter().getCount() == 2, 10000);
    }

    private boolean student3Seen() {
        // Index 2 is the third notification. get(2) throws if the server holds fewer than three.
        JsonObject n = server.data().getAsJsonArray("notifications").get(2).getAsJsonObject();
        return n.get("seen").getAsBoolean();
    }

    @Test
    public void homeTabShowsTheServersTimeline() throws Exception {
        ListView timeline = start().findViewById(R.id.lvTimeline);
        JsonArray posts = server.data().getAsJsonArray("timeline");
        // The wait ends only when the home timeline's adapter holds as many rows as the server's
        // timeline array.
        idleMainUntil(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() == posts.size(), 10000);
        // Adapter items are maps, and the first one's "title" must equal the first post's title.
        assertEquals(posts.get(0).getAsJsonObject().get("title").getAsString(), ((Map<?, ?>) timeline.getAdapter().getItem(0)).get("title"));
    }

    @Test
    public void calendarTabFollowsTheSavedChoiceAndSwitches() {
        // A stored true makes the calendar page open the Nepali calendar.
        prefs.edit().putBoolean("selectedDateFormat", true).commit();
        Dashboard dashboard = start();
        pager(dashboard).setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The test reads the child fragments of the fragment that getItem(2) returns, and calls
        // getView() on it. It therefore needs the same instance the pager shows, or getView()
        // would be null.
        Fragment calendar = ((com.alridex.veda.adapter.DashboardViewPagerAdapter) pager(dashboard).getAdapter()).getItem(2);
        assertTrue(calendar.getChildFragmentManager().findFragmentById(R.id.container) instanceof NepaliCalendarFragment);

        // The switch button swaps the child fragment to the English calendar and stores false.
        calendar.getView().findViewById(R.id.btnSwitchCalendar).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(calendar.getChildFragmentManager().findFragmentById(R.id.container) instanceof EnglishCalendarFragment);
        // The default here is true, so only a stored false passes.
        assertFalse(prefs.getBoolean("selectedDateFormat", true));
    }
}
