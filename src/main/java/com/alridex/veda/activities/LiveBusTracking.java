package com.alridex.veda.activities;

import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.helper.BaseAppCompatActivity;

/** The live route of a school without a tracking account (opened by BusGpsLocations). */
public class LiveBusTracking extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_bus_tracking);
        String primaryColor = PreferenceManager.getDefaultSharedPreferences(this).getString("primaryColor", "");
        setStatusBar(primaryColor);
        configureToolbar(findViewById(R.id.toolbar), getString(R.string.live_route), primaryColor);
    }
}
