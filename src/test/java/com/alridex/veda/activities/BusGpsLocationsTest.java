/*
 * Tests the bus-tracking map against the stub school server and its stub tracking provider, whose
 * clock each test sets. Each test signs in, which resets the server data and sets the clock to
 * 07:00. It then opens the activity with open, which captures the GoogleMap, and waits with
 * awaitBus until the first marker shows the expected route title and position. at reads the
 * provider's track to find where the bus should be at a given clock time, so moving the clock and
 * running the looper shows whether the activity polls, pauses and resumes. Other tests cover
 * walking routes, the fallback to LiveBusTracking and error dialogs that close the screen.
 */
package com.alridex.veda.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.TestSupport;
import com.alridex.veda.Utilities.Utilities;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Calendar;

import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class BusGpsLocationsTest {
    private SchoolServer server;
    private Application app;
    /**
     * Filled by the map callback in open; it is reset to null there so the wait only sees the new
     * activity's map.
     */
    private GoogleMap map;
    /**
     * Kept so a test can pause and resume the most recently opened activity.
     */
    private ActivityController<BusGpsLocations> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so every test runs with fine location permission
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void showsTheBusOfEachShiftAndFollowsItEveryFiveSeconds() throws Exception {
        signIn("aarav");
        JsonObject routes = routes("101");
        BusGpsLocations activity = open();
        TestSupport.idleMainUntil(() -> activity.findViewById(R.id.shift_controller).getVisibility() == View.VISIBLE, 5000);
        // The expected shift is evening after 12 by hour of day and morning otherwise, with hour
        // 12 counting as morning.
        String shift = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 12 ? "evening" : "morning";
        // Both of this user's routes are placed at the provider clock's 07:00 point.
        awaitBus(routes, shift, "2026-01-05 07:00:00");

        activity.findViewById(R.id.morning_shift).performClick();
        awaitBus(routes, "morning", "2026-01-05 07:00:00");
        activity.findViewById(R.id.evening_shift).performClick();
        awaitBus(routes, "evening", "2026-01-05 07:00:00");
        // Wall time at which the evening bus was shown; it is the base for the first update's 5 s
        // delay.
        long shown = System.currentTimeMillis();

        // the first update comes 5 s (wall time) after the bus was placed, later ones every 5 s of the main looper
        clock("2026-01-05 07:05:00");
        // Waits until more than 5.5 s of wall time have passed, a margin past the first 5 s
        // update, and the title carries the new clock time.
        TestSupport.idleMainUntil(() -> System.currentTimeMillis() > shown + 5500
                && title().endsWith(Utilities.convertGpsTime("2026-01-05 07:05:00")), 15000);
        awaitBus(routes, "evening", "2026-01-05 07:05:00");
        clock("2026-01-05 07:10:00");
        // Later updates run on the main looper, so advancing it by 5 s is enough to bring the
        // 07:10 position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.idleMainUntil(() -> title().endsWith(Utilities.convertGpsTime("2026-01-05 07:10:00")), 3000);
        awaitBus(routes, "evening", "2026-01-05 07:10:00");
    }

    @Test
    public void aWalkingShiftHidesTheToggleAndShowsTheOtherShiftsBus() throws Exception {
        signIn("sita");
        BusGpsLocations activity = open();
        // This user's evening bus shows while the shift toggle stays hidden.
        awaitBus(routes("102"), "evening", "2026-01-05 07:00:00");
        assertEquals(View.GONE, activity.findViewById(R.id.shift_controller).getVisibility());

        // routes returns the live object inside the server data, so these edits change what the
        // server sends on the next open: the evening route moves to morning and evening becomes
        // Walking.
        JsonObject routes = routes("102");
        routes.add("bus_route_morning", routes.get("bus_route_evening"));
        routes.add("gps_id_morning", routes.get("gps_id_evening"));
        routes.addProperty("bus_route_evening", "Walking");
        activity = open();
        awaitBus(routes, "morning", "2026-01-05 07:00:00");
        assertEquals(View.GONE, activity.findViewById(R.id.shift_controller).getVisibility());

        // With both shifts set to Walking, the wait must end with the progress dialog closed and
        // no marker on the map.
        routes.addProperty("bus_route_morning", "Walking");
        open();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.idleMainUntil(() -> !progress.isShowing(), 5000);
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void pollingStopsWhilePausedAndStartsAgainOnResume() throws Exception {
        signIn("sita");
        JsonObject routes = routes("102");
        open();
        awaitBus(routes, "evening", "2026-01-05 07:00:00");
        // The activity is paused before the clock moves. Then 7 s of wall time pass while the
        // looper idles 1 s per turn, and the title must still show 07:00.
        controller.pause();
        clock("2026-01-05 07:05:00");
        // past the 5 s (wall time) after which the first update would come
        long end = System.currentTimeMillis() + 7000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertTrue(title().endsWith(Utilities.convertGpsTime("2026-01-05 07:00:00")));

        controller.resume();
        // After resume, 5 s of looper time bring the bus to its 07:05 position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitBus(routes, "evening", "2026-01-05 07:05:00");
    }

    @Test
    public void withoutTrackingAccountOpensLiveBusTracking() throws Exception {
        signIn("rohan");
        BusGpsLocations activity = open();
        // For a user without tracking data, the screen finishes and starts LiveBusTracking, which
        // must show the live route title.
        TestSupport.idleMainUntil(activity::isFinishing, 5000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveBusTracking.class.getName(), next.getComponent().getClassName());
        LiveBusTracking tracking = Robolectric.buildActivity(LiveBusTracking.class, next).setup().get();
        assertEquals(app.getString(R.string.live_route), tracking.getTitle().toString());
    }

    @Test
    public void refusalsAndUnknownBusesShowAMessageAndDismissCloses() throws Exception {
        signIn("aarav");
        // A stale stored public key makes the server refuse the session, and dismissing the
        // message dialog must close the screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("publicKey", "pk-101-stale").commit();
        closesWith(open(), "Your session is not valid, please log in again");

        // Signing in again lays the data anew, which undoes the previous case's change before the
        // next one runs.
        signIn("aarav");
        // Unknown device ids for both shifts must give the route-not-assigned message.
        routes("101").addProperty("gps_id_morning", "BA-9-KHA-0000");
        routes("101").addProperty("gps_id_evening", "BA-9-KHA-0000");
        closesWith(open(), "Gps route not assigned");

        // the tracking provider refuses the school's account: the wait ends
        signIn("aarav");
        routes("101").addProperty("gps_key", "expired");
        open();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.idleMainUntil(() -> !progress.isShowing(), 5000);
    }

    private void closesWith(BusGpsLocations activity, String message) throws Exception {
        // Waits for an AlertDialog that is showing, checks its text and taps its positive button;
        // after idling, the activity must be finishing.
        TestSupport.idleMainUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Signs in (which lays the server's data anew) and sets the provider's clock. */
    private void signIn(String userName) throws Exception {
        TestSupport.signIn(app, userName);
        clock("2026-01-05 07:00:00");
    }

    private BusGpsLocations open() throws Exception {
        map = null;
        controller = Robolectric.buildActivity(BusGpsLocations.class).setup();
        BusGpsLocations activity = controller.get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        TestSupport.idleMainUntil(() -> map != null, 2000);
        return activity;
    }

    /** Waits until the marker names the shift's route at that time and has come to the provider's position then. */
    private void awaitBus(JsonObject routes, String shift, String time) throws Exception {
        // The expected title is the route name, a colon, and the clock time as
        // Utilities.convertGpsTime formats it.
        String title = routes.get("bus_route_" + shift).getAsString() + ": " + Utilities.convertGpsTime(time);
        LatLng at = at(routes.get("gps_id_" + shift).getAsString(), time);
        TestSupport.idleMainUntil(() -> {
            // Each check also advances the looper by 100 ms so posted updates run while the wait
            // polls; positions must agree within 1e-6 degrees.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Marker marker = map.getMarkers().isEmpty() ? null : map.getMarkers().get(0);
            return marker != null && marker.getTitle().equals(title)
                    && Math.abs(marker.getPosition().latitude - at.latitude) < 1e-6
                    && Math.abs(marker.getPosition().longitude - at.longitude) < 1e-6;
        }, 5000);
    }

    private String title() {
        return map.getMarkers().isEmpty() ? "" : map.getMarkers().get(0).getTitle();
    }

    /** Where the provider's data puts the bus at that time (the times used here fall on the track's points). */
    private LatLng at(String gpsId, String time) {
        JsonObject bus = tracker().getAsJsonObject("devices").getAsJsonObject(gpsId);
        JsonArray track = bus.getAsJsonArray("track");
        // time.substring(11) drops the date part of "yyyy-MM-dd HH:mm:ss", so 07:00:00 gives 25200
        // s of the day and 07:05:00 gives 25500 s.
        int second = LocalTime.parse(time.substring(11)).toSecondOfDay(), leg = bus.get("leg_seconds").getAsInt();
        // Times must fall on a leg boundary, so the expected point is exact rather than somewhere
        // between two points.
        assertEquals(0, second % leg);
        // The index is the number of whole legs since midnight, wrapped around the track's length.
        JsonArray point = track.get(second / leg % track.size()).getAsJsonArray();
        return new LatLng(point.get(0).getAsDouble(), point.get(1).getAsDouble());
    }

    private JsonObject routes(String appUserId) {
        return server.data().getAsJsonObject("bus_routes").getAsJsonObject(appUserId);
    }

    private JsonObject tracker() {
        return server.data().getAsJsonObject("bus_tracker");
    }

    private void clock(String time) {
        // Sets the stub provider's clock, from which at and the expected titles are computed.
        tracker().addProperty("clock", time);
    }
}
