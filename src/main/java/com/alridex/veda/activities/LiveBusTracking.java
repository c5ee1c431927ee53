/*
 * Passes the live_route string as its title; everything else about the screen comes from
 * PlainScreenActivity.
 */
package com.alridex.veda.activities;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.helper.PlainScreenActivity;

/** The live route of a school without a tracking account (opened by BusGpsLocations). */
public class LiveBusTracking extends PlainScreenActivity {
    public LiveBusTracking() {
        super(R.string.live_route);
    }
}
