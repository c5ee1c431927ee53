/*
 * Robolectric tests of the Videos screen against the test SchoolServer, whose data holds the
 * school's video list and the YouTube details. Tests edit that data before starting the screen.
 * The grid shows only videos whose details are found, so three listed videos with the second
 * unknown give two tiles. waitEnds opens a screen and waits until its progress dialog closes; the
 * failure cases use it to show that every error path ends the wait.
 */
package com.alridex.veda.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Test
    public void schoolVideosShowAsTilesAndATapPlaysIt() throws Exception {
        TestSupport.server(); // three videos; YouTube does not know the second
        Videos activity = Robolectric.buildActivity(Videos.class).setup().get();
        GridView grid = activity.findViewById(R.id.videoListView);
        // Of three listed videos only two have details, so the wait ends at a count of 2.
        TestSupport.idleMainUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 10000);

        assertEquals("Annual Day 2024 Highlights", title(grid, 0));
        assertEquals("Science Fair: Class 8 Projects", title(grid, 1));
        // Tile 1 is the second shown video. Its intent to the player carries that video's id under
        // "video_id".
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("ScienceFair", player.getStringExtra("video_id"));
    }

    @Test
    public void aSchoolWithoutVideosShowsThePlaceholder() throws Exception {
        // An empty videos array leads to the placeholder header instead of tiles.
        TestSupport.server().data().add("videos", new JsonArray());
        Videos activity = Robolectric.buildActivity(Videos.class).setup().get();
        TextView header = activity.findViewById(R.id.no_data_header);
        TestSupport.idleMainUntil(() -> header.getText().length() > 0, 10000);

        assertEquals(activity.getString(R.string.no_videos_ph_title), header.getText().toString());
    }

    @Test
    public void aRefusedOrFailedRequestEndsTheWait() throws Exception {
        // the server does not know the school: status "false"
        TestSupport.server().data().getAsJsonObject("school").addProperty("app_id", "another-school");
        assertEquals(View.VISIBLE, waitEnds().findViewById(R.id.no_data_placeholder).getVisibility());
        // the server fails on the list
        TestSupport.server().data().add("videos", new JsonPrimitive("broken"));
        assertEquals(View.VISIBLE, waitEnds().findViewById(R.id.no_data_placeholder).getVisibility());
        // YouTube fails on the details
        TestSupport.server().data().remove("youtube_videos");
        waitEnds();
    }

    /** Opens the screen and waits for its progress dialog to go. */
    private static Videos waitEnds() throws Exception {
        Videos activity = Robolectric.buildActivity(Videos.class).setup().get();
        // The dialog is captured right after setup, so it is the progress dialog the screen
        // opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.idleMainUntil(() -> !progress.isShowing(), 10000);
        return activity;
    }

    private static String title(GridView grid, int position) {
        // Passing null as convertView makes the adapter build a fresh tile.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.videoTitle)).getText().toString();
    }
}
