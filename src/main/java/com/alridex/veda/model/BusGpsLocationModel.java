/*
 * An immutable snapshot of one bus's last reported position. Latitude and longitude stay strings
 * as received, so a map caller must parse them. Double.parseDouble throws on a malformed value, so
 * the caller has to be ready for that.
 */
package com.alridex.veda.model;

/** One bus of the tracking provider: its name (the GPS id) and where it was last seen, and when. */
public class BusGpsLocationModel {
    private final String busName;
    private final String latitude;
    private final String longitude;
    private final String lastUpdateTime;

    public BusGpsLocationModel(String busName, String latitude, String longitude, String lastUpdateTime) {
        this.busName = busName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getBusName() {
        return busName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }
}
