/*
 * Shows one named place as a marker on a Google map, under a themed toolbar, with a close button
 * that ends the screen. The coordinates and name arrive as string extras. If either coordinate is
 * empty, fixed fallback coordinates are used and a snackbar says there is not enough information.
 * onMapReady parses the coordinates, places the marker and zooms to it, and while the screen is
 * resumed, local broadcasts with action "1000" are shown as dialogs.
 */
package com.alridex.veda.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.helper.ColorGenerator;

public class ViewLocation extends AppCompatActivity implements OnMapReadyCallback {
    private Toolbar toolbar;
    private Button closeBtn;
    private String primaryColor;
    private LinearLayout viewLocationLayout;
    private String latitude, longitude, locationName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_location);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //gets the primary color of the app theme.
        primaryColor = prefs.getString("primaryColor", "");

        final Window window = getWindow();
        // The status bar gets a darker shade of the theme color; setStatusBarColor needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int themeColor = Color.parseColor(primaryColor);
            ColorGenerator colorGenerator = new ColorGenerator(themeColor);
            float[] darker = colorGenerator.generateDarkColor();
            window.setStatusBarColor(Color.HSVToColor(darker));
        }

        // initialize must run first, since configureToolbar, configureCloseBtn and the listener
        // below use the views it finds.
        initialize();
        configureToolbar();
        configureCloseBtn(closeBtn);
        closeBtn.setTextColor(Color.WHITE);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //load the map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady reads latitude, longitude and locationName, which are assigned further down
        // in this method.
        mapFragment.getMapAsync(this);

        // Both extras are expected: an empty string triggers the fallback below, and the values
        // must parse as doubles in onMapReady.
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");

        if (latitude.equals("") || longitude.equals("")) {
            // Fixed fallback coordinates, announced by a snackbar anchored on the root layout.
            latitude = "27.7000";
            longitude = "85.3333";
            Snackbar snackbar = Snackbar
                    .make(viewLocationLayout, getResources().getString(R.string.noEnoughInfoForLocation),
                            Snackbar.LENGTH_LONG);

            snackbar.show();
        }

        locationName = getIntent().getStringExtra("locationName");
    }

    private void configureToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            setTitle(getResources().getString(R.string.location1));
            toolbar.setBackgroundColor(Color.parseColor(primaryColor));
        }
    }


    //shows a received notification in a dialog
    protected BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the dialog while the activity is finishing, so nothing is attached to a
            // closing screen.
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewLocation.this);
                builder.setTitle(intent.getStringExtra("title")); // set the title of the pop up
                builder.setMessage(intent.getStringExtra("message")); //set the message
                //set positive button here
                builder.setPositiveButton(getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    // Empty handler: an AlertDialog button closes the dialog by itself.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // onPause always runs before onStop and has already removed the receiver by this point.
        LocalBroadcastManager.getInstance(ViewLocation.this).unregisterReceiver(mNotificationReceiver);
    }

    @Override
    protected void onResume() {
        // Registered on each resume and removed in onPause, so notifications are only shown while
        // this screen is in front; the action must match the one the broadcasts use.
        LocalBroadcastManager.getInstance(ViewLocation.this).registerReceiver(mNotificationReceiver,
                new IntentFilter("1000"));
        super.onResume();
    }

    //unregisters the notification receiver
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(ViewLocation.this).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    private void initialize() {
        toolbar = findViewById(R.id.about_toolbar);
        closeBtn = findViewById(R.id.closeBtn);
        viewLocationLayout = findViewById(R.id.viewLocationLayout);
    }

    private void configureCloseBtn(View view) {
        // The button's background is cast to GradientDrawable without a check, so the layout must
        // give it a shape drawable; it is then tinted with the theme color.
        if (view instanceof Button)
            ((GradientDrawable) view.getBackground()).setColor(Color.parseColor(primaryColor));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen, the same as the close button.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The coordinate strings are parsed only here, so extras that are not numbers throw
        // NumberFormatException.
        LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        map.addMarker(new MarkerOptions().position(latLng).title(locationName));
        // Centers on the marker at zoom level 15.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }
}
