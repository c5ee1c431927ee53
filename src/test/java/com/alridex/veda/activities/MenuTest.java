/*
 * Robolectric tests open the Dashboard on its menu page (pager index 3) and check the menu rows,
 * the student switcher popup, the account options popup and logging out. menuTab() builds and
 * records each Dashboard so tearDown destroys it, then idles the main looper so the page's views
 * exist. Tests that need signed-in students first call LogInTest.logIn, which stores the accounts
 * in the default preferences the Dashboard reads when it starts. clickRow binds a row by hand
 * instead of waiting for RecyclerView layout. It reports the simple class name of the activity the
 * click started, or null.
 */
package com.alridex.veda.activities;

import static com.alridex.veda.TestSupport.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.TestSupport;
import com.alridex.veda.helper.StudentAccountHelper;
import com.alridex.veda.services.BirthdayReminderServices;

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
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private SchoolServer server;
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

    private Dashboard menuTab() {
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
        dashboards.add(controller);
        Dashboard dashboard = controller.get();
        ((ViewPager) dashboard.findViewById(R.id.dashboardViewPager)).setCurrentItem(3);
        // Idling lets the menu page create its views before the test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    private static String clickRow(Dashboard dashboard, int position) {
        RecyclerView rows = dashboard.findViewById(R.id.rvMenu);
        // The holder is created with view type 0 and bound to the requested position, so this
        // helper assumes that every row uses type 0.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, position);
        holder.itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only its own
        // row's start.
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        // The regex strips everything up to the last dot, for example ".activities.Homework"
        // becomes "Homework".
        return started == null ? null : started.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void restrictedListRemovesThoseRows() {
        // The restricted list is a JSON array string. Two of the 26 rows the full menu shows are
        // removed, which leaves 24.
        prefs.edit().putString("restrictedmenulist", "[\"gallery\",\"blog\"]").commit();
        assertEquals(24, ((RecyclerView) menuTab().findViewById(R.id.rvMenu)).getAdapter().getItemCount());
    }

    @Test
    public void eachRowWithAScreenOpensIt() {
        Dashboard dashboard = menuTab();
        // Drains the LogIn start that a Dashboard with no signed-in student makes, so it is not
        // counted as row 0's screen.
        shadowOf(dashboard).getNextStartedActivity();
        List<String> opened = new ArrayList<>();
        // Rows that start no activity return null and are skipped, so the expected list holds the
        // screens in row order.
        for (int i = 0; i < 26; i++) {
            String screen = clickRow(dashboard, i);
            if (screen != null) opened.add(screen);
        }
        assertEquals(Arrays.asList("OnlineClassActivity", "AssignmentActivity", "Homework", "NotesActivity", "Events", "Album",
                "Videos", "AbsentNote", "Complain", "Appreciation", "RecordsActivity", "BusGpsLocations", "AboutUsActivity"), opened);
    }

    @Test
    public void switchAndAddStudent() throws Exception {
        LogInTest.logIn("aarav", "aarav@123");
        LogInTest.logIn("sita", "sita@123");
        Dashboard dashboard = menuTab();
        dashboard.findViewById(R.id.ivStudent).performClick();
        ListView students = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.studentList);
        // Row 0 of the switcher is the first saved account, aarav. Choosing it makes aarav the
        // current user and stores aarav's public key.
        students.performItemClick(students.getAdapter().getView(0, null, students), 0, 0);
        assertEquals("aarav", prefs.getString("userName", ""));
        assertEquals("pk-101-7f3a", prefs.getString("publicKey", ""));

        // With two saved students, row 2 is the add-student entry, and it opens LogIn.
        students.getAdapter().getView(2, null, students).performClick();
        assertEquals(LogIn.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordRowOpensItsScreen() throws Exception {
        LogInTest.logIn("aarav", "aarav@123");
        Dashboard dashboard = menuTab();
        dashboard.findViewById(R.id.loginOptionIV).performClick();
        // Item 0 of the account options popup opens ChangePassword.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals(ChangePassword.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutAStudent() throws Exception {
        LogInTest.logIn("aarav", "aarav@123");
        LogInTest.logIn("sita", "sita@123");
        Dashboard dashboard = menuTab();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // A birthday reminder alarm exists before the logout, so its absence later shows that the
        // logout cancelled it.
        assertTrue(hasBirthdayAlarm(alarms));

        dashboard.findViewById(R.id.loginOptionIV).performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        // With sita the current student, item 2 of the options popup carries her full name and
        // triggers her logout.
        assertEquals("Sita Maharjan", popup.getListView().getAdapter().getItem(2));
        popup.performItemClick(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server records the logout first, and the app then switches to the remaining student,
        // aarav.
        idleMainUntil(() -> server.data().has("logouts"), 10000);
        idleMainUntil(() -> prefs.getString("userName", "").equals("aarav"), 10000);

        assertEquals("102", server.data().getAsJsonArray("logouts").get(0).getAsJsonObject().get("app_user_id").getAsString());
        // Only aarav's account remains saved.
        assertEquals(1, new StudentAccountHelper(context).getStudentList().size());
        assertFalse(prefs.getBoolean("loggedInsita", false));
        assertFalse(hasBirthdayAlarm(alarms));
        assertEquals(Dashboard.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggingOutOfflineSaysSoAndLeavesNoSpinner() throws Exception {
        LogInTest.logIn("aarav", "aarav@123");
        Dashboard dashboard = menuTab();
        TestSupport.goOffline(dashboard);
        dashboard.findViewById(R.id.loginOptionIV).performClick();
        // Item 1 followed by confirmation starts a logout while offline.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.noInternetConnection),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // No progress dialog stays visible after the offline failure, and the student stays logged
        // in.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertTrue(prefs.getBoolean("loggedInaarav", false));
    }

    private static boolean hasBirthdayAlarm(ShadowAlarmManager alarms) {
        // Identifies the alarm by the component class of the intent saved in its PendingIntent.
        return alarms.getScheduledAlarms().stream().anyMatch(a -> shadowOf(a.operation).getSavedIntent().getComponent()
                .getClassName().equals(BirthdayReminderServices.class.getName()));
    }
}
