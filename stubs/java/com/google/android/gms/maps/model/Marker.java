/* Stand-in for Google Maps (a renderer and Google's service): a marker on a map, keeping its state; nothing is drawn. */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> map;
    private LatLng position;
    private String title;
    private final BitmapDescriptor icon;
    private float rotation;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; map is the map's marker list, which remove() leaves. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        map.remove(this);
    }
}
