/* Stand-in for Google Maps (a renderer and Google's service): the callback the map fragment hands its map to. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
