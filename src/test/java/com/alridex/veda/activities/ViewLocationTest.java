/*
 * Robolectric tests of ViewLocation, which receives latitude and longitude as strings, plus a
 * place name, as intent extras and marks them on a Google map. start() builds the intent and the
 * activity. map() asks the SupportMapFragment for its GoogleMap asynchronously and polls up to
 * 2000 ms for the callback.
 */
package com.alridex.veda.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.TestSupport;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewLocationTest {
    private ViewLocation start(String latitude, String longitude) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewLocation.class)
                .putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("locationName", "School");
        return Robolectric.buildActivity(ViewLocation.class, intent).setup().get();
    }

    private GoogleMap map(ViewLocation activity) throws InterruptedException {
        // A one-element array holds the map because the lambda can only assign into an effectively
        // final holder.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        TestSupport.idleMainUntil(() -> map[0] != null, 2000);
        return map[0];
    }

    @Test
    public void marksTheLocationAtStreetZoom() throws Exception {
        // "27.6710" and "85.3240" are parsed to 27.671 and 85.324, checked to within 1e-9. The
        // camera centres on the marker at zoom 15.
        GoogleMap map = map(start("27.6710", "85.3240"));
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals("School", marker.getTitle());
        assertEquals(27.671, marker.getPosition().latitude, 1e-9);
        assertEquals(85.324, marker.getPosition().longitude, 1e-9);
        assertEquals(marker.getPosition(), map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void emptyCoordinatesShowTheDefaultPointAndSaySo() throws Exception {
        // Empty strings give no usable point, so the map falls back to 27.7, 85.3333, and a
        // snackbar shows the not-enough-information text.
        ViewLocation activity = start("", "");
        Marker marker = map(activity).getMarkers().get(0);
        assertEquals(27.7, marker.getPosition().latitude, 1e-9);
        assertEquals(85.3333, marker.getPosition().longitude, 1e-9);
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.noEnoughInfoForLocation), snackbar.getText().toString());
    }

    @Test
    public void closeButtonFinishes() {
        ViewLocation activity = start("27.6710", "85.3240");
        // The close button finishes the activity.
        activity.findViewById(R.id.closeBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}
