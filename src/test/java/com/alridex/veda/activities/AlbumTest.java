/*
 * Checks the album grid and the gallery it opens, fed either from the galleryResponse preference
 * cache or from the stub server on a swipe refresh. Tests seed that cache, or leave it empty,
 * before building Album. Tile texts are read through texts(), which lays the grid out so its
 * children exist. A refresh is fired by calling the swipe layout's listener directly, and the grid
 * and both cached responses are then compared with the server's data.
 */
package com.alridex.veda.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private SchoolServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The texts the grid's tiles show, in order. */
    private static List<String> texts(GridView grid) {
        // Idling first lets pending posts, such as adapter updates, reach the grid before it is
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 720x4000 pass makes every tile a laid-out child, since a grid only holds
        // children for the rows it has room for.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup tile = (ViewGroup) grid.getChildAt(i);
            // Child 1 of each tile is read as the tile's text view.
            texts.add(((TextView) tile.getChildAt(1)).getText().toString());
        }
        return texts;
    }

    @Test
    public void cachedAlbumsShowAndATapOpensTheAlbumsImages() {
        // Caching the server's gallery JSON, committed synchronously, lets the album show before
        // any network call.
        prefs.edit().putString("galleryResponse", server.data().get("gallery").toString()).commit();
        Album album = Robolectric.buildActivity(Album.class).setup().get();

        GridView grid = album.findViewById(R.id.gridView);
        assertEquals(Arrays.asList("Annual Sports Day", "Science Fair"), texts(grid));

        // Tapping the first tile must start Gallery with the album's id 12 as an extra. That
        // intent then builds the gallery, whose tiles must list the album's image captions in
        // order.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent opened = shadowOf(album).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), opened.getComponent().getClassName());
        assertEquals(12, opened.getIntExtra("albumId", 0));
        Activity gallery = Robolectric.buildActivity(Gallery.class, opened).setup().get();
        assertEquals(Arrays.asList("March past of the houses", "Relay race, grade 9", "Prize giving"),
                texts(gallery.findViewById(R.id.galleryGridView)));
    }

    @Test
    public void aSwipeShowsTheServersNewAlbumsAndCachesTheTimeline() throws Exception {
        prefs.edit().putString("galleryResponse", server.data().get("gallery").toString()).commit();
        Album album = Robolectric.buildActivity(Album.class).setup().get();

        JsonArray albums = server.data().getAsJsonArray("gallery");
        // Changing the server's list after the album shows the cached one makes the refresh
        // visible: the first album is removed and Picnic is appended.
        albums.remove(0);
        albums.add(JsonParser.parseString("{\"album_id\": \"14\", \"date\": \"2025-12-01\", \"name\": \"Picnic\","
                + " \"image\": \"\", \"content\": []}"));

        SwipeRefreshLayout swipe = album.findViewById(R.id.albumSwipeRefresh);
        // The refresh listener is a private field, so it is read by reflection; this lets
        // onRefresh run without a simulated swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.idleMainUntil(() -> !swipe.isRefreshing(), 10000);

        assertEquals(Arrays.asList("Science Fair", "Picnic"), texts(album.findViewById(R.id.gridView)));
        // After the refresh the gallery cache equals the new server list and the timeline cache
        // equals the server's timeline, so the refresh fetches both.
        assertEquals(albums, JsonParser.parseString(prefs.getString("galleryResponse", "")));
        assertEquals(server.data().get("timeline"), JsonParser.parseString(prefs.getString("timelineResponse", "")));
    }

    @Test
    public void nothingCachedShowsThePlaceholder() {
        // With nothing cached, the swipe layout is gone and the placeholder shows its title and
        // message strings.
        Album album = Robolectric.buildActivity(Album.class).setup().get();

        assertEquals(View.GONE, album.findViewById(R.id.albumSwipeRefresh).getVisibility());
        assertEquals(View.VISIBLE, album.findViewById(R.id.no_data_placeholder).getVisibility());
        assertEquals(album.getString(R.string.no_gallery_ph_title),
                ((TextView) album.findViewById(R.id.no_data_header)).getText().toString());
        assertEquals(album.getString(R.string.no_gallery_ph_message),
                ((TextView) album.findViewById(R.id.no_data_footer)).getText().toString());
    }
}
