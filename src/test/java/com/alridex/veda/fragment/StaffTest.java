/*
 * Tests the staff list on AboutUsActivity. Online, the rows must show the names from the "staff"
 * array of the SchoolServer that TestSupport.server() returns, in the same order. Offline, the
 * list must come from the JSON cached under the preference key "staffResponse". names() measures
 * and lays out the RecyclerView itself, so its rows are bound before their TextViews are read.
 */
package com.alridex.veda.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.TestSupport;
import com.alridex.veda.about_us.AboutUsActivity;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class StaffTest {
    /**
     * Created anew before each test; its data() gives the expected names.
     */
    private SchoolServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    /** The names the staff list's rows show. */
    private static List<String> names(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rvStaffList);
        // Measures exactly 720 by 4000 pixels and lays out, because RecyclerView only creates
        // children for rows that fit; rows beyond 4000 pixels would be missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.staffName)).getText().toString());
        }
        return names;
    }

    private List<String> serverNames() {
        List<String> names = new ArrayList<>();
        // Keeps the order of the server's array, so the comparison also checks order.
        for (JsonElement e : server.data().getAsJsonArray("staff")) names.add(e.getAsJsonObject().get("name").getAsString());
        return names;
    }

    @Test
    public void theAboutScreenListsTheServersStaff() throws Exception {
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

        // Waits only for a first row, but the full comparison below fails if the list is still
        // incomplete.
        TestSupport.idleMainUntil(() -> !names(about).isEmpty(), 10000);
        assertEquals(serverNames(), names(about));
    }

    @Test
    public void offlineTheCachedListShows() {
        // commit() writes at once, so the cached list is in place before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("staffResponse", "[{\"name\": \"Hari Bhandari\", \"designation\": \"Librarian\", \"image\": \"\"}]").commit();
        TestSupport.goOffline(context);
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Runs the work posted to the main looper, so the cached rows are bound before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Hari Bhandari"), names(about));
    }
}
