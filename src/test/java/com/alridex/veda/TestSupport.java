/*
 * Static helpers shared by the Robolectric tests. server() starts SchoolServer once and lays its
 * data anew for each caller. signIn writes the preferences a login would leave for a named student
 * from that data. idleMainUntil drives the main looper while the app's background threads do their
 * work, and goOffline removes the active network.
 */
package com.alridex.veda;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import stubs.server.SchoolServer;

/** Shared by the tests: the school server stand-in, the main looper, a signed-in student, going offline. */
public final class TestSupport {
    /**
     * Private, so the class is used only through its static methods.
     */
    private TestSupport() {
    }

    /** The server with its data laid anew; call in @Before (Robolectric's TLS provider is in place only then). */
    public static SchoolServer server() throws Exception {
        return SchoolServer.startOnce();
    }

    /** Runs the main looper until the condition holds; the app's network threads keep running meanwhile. */
    public static void idleMainUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Each pass idles the looper first and checks afterwards, so queued work runs once even
        // when the condition already holds. The 10 ms sleep lets network threads post their
        // replies. With a timeout of zero or less the loop never runs, and the method fails at
        // once.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting on the main looper");
    }

    /** The preferences a login leaves for that student of the server's data (it lays the data anew: change it after). */
    public static void signIn(Context context, String userName) throws Exception {
        // A linear search of the data's students array by exact user_name, where the first match
        // wins. Because server() is called here, the data is laid anew before the search.
        for (JsonElement e : server().data().getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            if (!s.get("user_name").getAsString().equals(userName)) continue;
            // commit writes synchronously, so the app sees these keys as soon as this method
            // returns. The "loggedIn" key is joined with the user name; for example, user1 gives
            // loggedInuser1.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("userName", userName)
                    .putString("app_user_id", s.get("app_user_id").getAsString())
                    .putString("studentId", s.get("student_id").getAsString())
                    .putString("publicKey", s.get("public_key").getAsString())
                    .putBoolean("loggedIn" + userName, true)
                    .commit();
            return;
        }
        throw new IllegalArgumentException("no student " + userName);
    }

    public static void goOffline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // After this, getActiveNetworkInfo returns null, so app code that checks connectivity that
        // way sees no network. Requests already sent are not stopped.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
