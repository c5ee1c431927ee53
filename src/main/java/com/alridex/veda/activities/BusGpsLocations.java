/*
 * Shows the live position of the user's assigned school bus on a Google map and keeps it moving.
 * On create, it reads the theme color and user name from default shared preferences, then asks the
 * server for the user's GPS account details, stores them under keys that end with the user name,
 * and picks the morning or evening shift. Each route request fetches the tracker's device list,
 * finds the bus whose name equals the stored GPS match id for the current shift, and places a
 * marker titled with its last update time. Once a marker is placed, a one-shot timer starts a
 * handler-driven runnable that refetches the list every 5000 ms and animates the marker toward
 * each new point. Pause, back and home cancel the timer and the runnable, and onResume restarts
 * polling once a marker exists.
 */
package com.alridex.veda.activities;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.helper.ColorGenerator;
import com.alridex.veda.interfaces.GpsDetailsDataHolder;
import com.alridex.veda.interfaces.GpsDeviceListHolder;
import com.alridex.veda.json.BusGpsLocationsJson;
import com.alridex.veda.json.GetGpsDetails;
import com.alridex.veda.model.BusGpsLocationModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that onMapReady receives the map, and OnClickListener so that
 * the two shift labels can switch shifts.
 */
public class BusGpsLocations extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    private Toolbar toolbar;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private List<String> busNameList;
    /**
     * Replaced by each route reply. positionOfList indexes into this list, and the polling replies
     * are indexed the same way.
     */
    private List<BusGpsLocationModel> gpsBusLocationModelsList;

    /**
     * Delay in milliseconds, used both for the first poll after a marker is placed and for the gap
     * between later polls.
     */
    private int MINIMUM_UPDATE_TIME = 5000;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it. The activity is
     * constructed on the main thread, so the runnables posted here run there.
     */
    private final Handler handler = new Handler();
    private String primaryColor, userNameSharedPref;
    /**
     * UPDATED_* hold the values from the latest poll, and LAST_KNOW_* hold the values used when
     * the marker was placed. Both stay empty until the first reply.
     */
    private String username, gpsKey, UPDATED_LAT = "", UPDATED_LOG = "", UPDATED_TIME = "", LAST_KNOW_LATITUDE = "", LAST_KNOW_LONGITUDE = "", LAST_KNOW_TIME = "";
    /**
     * Used only as the text before the time in the marker title. They are filled from the stored
     * route ids, not from the tracker's bus name.
     */
    private String selectedBusNameMorning, selectedBusNameEvening;
    private Marker marker;
    private Timer timer;
    private ProgressDialog progressDialog;
    /**
     * Stays 0 until showSpecificBusLocation places a marker, then becomes 1. It gates the marker
     * animation in polling and the restart in onResume.
     */
    private int markerCount = 0;
    /**
     * Index of the matching bus in the latest device list, or -1 from indexOf when there is no
     * match. Polling reuses this index on every later reply.
     */
    private int positionOfList = 0;

    private TextView morningShiftTV, eveningShiftTV;

    private LinearLayout shiftController;

    /**
     * Either "morning" or "evening". It selects which stored match id the route reply looks up and
     * which bus name the marker title shows.
     */
    private String shiftSwitcher = "morning";

    /**
     * Maps an animation fraction from 0 to 1 onto a point between two map positions.
     */
    private interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                // Latitude moves linearly. For example, a.latitude 10, b.latitude 20 and fraction
                // 0.5 give 15.
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // take the shorter way across the antimeridian
                if (Math.abs(lngDelta) > 180) {
                    // For example, a.longitude 170 and b.longitude -170 give a delta of -340. Its
                    // sign is -1, so the delta becomes 20 and the marker crosses eastward through
                    // 180 instead of sweeping 340 degrees west.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                // With the example above, fraction 0.75 gives 185. LatLng normalizes longitude
                // into [-180, 180), so this becomes -175.
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Preferences are read before setStatusBar and configureToolbar, which
        // use primaryColor. The views are found before initializeListener, which uses mapFragment
        // and the labels. getGpsDetails runs last because its callback uses all of them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_gps_locations);

        // Runtime permission requests exist only from API 23. The request is asynchronous, so
        // setup continues while the prompt is open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermission();
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        // Both values default to empty. userNameSharedPref ends every GPS key written and read
        // below.
        primaryColor = sharedPreferences.getString("primaryColor", "");
        userNameSharedPref = sharedPreferences.getString("userName", "");

        setStatusBar();
        initializeViews();
        initializeListener();
        configureToolbar();
        getGpsDetails();
    }

    private void initializeViews() {
        // The layout must contain a SupportMapFragment with id map, or the getMapAsync call later
        // fails.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        toolbar = findViewById(R.id.assetsToolbar);
        shiftController = findViewById(R.id.shift_controller);

        morningShiftTV = findViewById(R.id.morning_shift);
        eveningShiftTV = findViewById(R.id.evening_shift);
    }

    private void initializeListener() {
        busNameList = new ArrayList<>();
        gpsBusLocationModelsList = new ArrayList<>();
        // onMapReady fires later on the main thread. Until then mMap is null.
        mapFragment.getMapAsync(this);
        // The wait dialog stays up until a details or route callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();

        morningShiftTV.setOnClickListener(this);
        eveningShiftTV.setOnClickListener(this);
    }

    private void configureToolbar() {
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Parses the stored theme color directly, without the empty check that setStatusBar
            // makes.
            toolbar.setBackgroundColor(Color.parseColor(primaryColor));
            setTitle(getResources().getString(R.string.live_route));
        }
    }

    private void setStatusBar() {
        Window window = getWindow();
        // setStatusBarColor exists only from API 21. An empty primaryColor leaves the default bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!TextUtils.isEmpty(primaryColor)) {
                // ColorGenerator gives a darker shade of the theme color as an HSV array, which
                // HSVToColor turns back into a packed color.
                window.setStatusBarColor(Color.HSVToColor(new ColorGenerator(
                        Color.parseColor(primaryColor)).generateDarkColor()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both shift labels share this activity as their listener, so the view id picks the shift.
        switch (v.getId()) {
            case R.id.morning_shift:
                setMorningShiftEnabled();
                break;

            case R.id.evening_shift:
                setEveningShiftEnabled();
                break;
        }
    }

    /**
     * The selected label gets the theme fill with white text, and the other gets the reverse.
     * shiftSwitcher is set before the request so that the reply looks up the morning match id.
     */
    public void setMorningShiftEnabled() {
        shiftSwitcher = "morning";
        Utilities.setBackgroundDrawableColor(morningShiftTV, primaryColor);
        morningShiftTV.setTextColor(Color.parseColor("#ffffff"));
        eveningShiftTV.setTextColor(Color.parseColor(primaryColor));
        Utilities.setBackgroundDrawableColor(eveningShiftTV, "#ffffff");
        getRouteList(username, gpsKey);
    }

    /**
     * Mirror of setMorningShiftEnabled. The reply will look up the evening match id.
     */
    public void setEveningShiftEnabled() {
        shiftSwitcher = "evening";
        Utilities.setBackgroundDrawableColor(eveningShiftTV, primaryColor);
        eveningShiftTV.setTextColor(Color.parseColor("#ffffff"));
        morningShiftTV.setTextColor(Color.parseColor(primaryColor));
        Utilities.setBackgroundDrawableColor(morningShiftTV, "#ffffff");
        getRouteList(username, gpsKey);
    }

    /**
     * Sends the stored app user id and public key. Everything else on the screen is driven from
     * this reply's callback.
     */
    private void getGpsDetails() {
        String userId = sharedPreferences.getString("app_user_id", "");
        String publicKey = sharedPreferences.getString("publicKey", "");

        new GetGpsDetails().getGpsDetails(userId, publicKey, new GpsDetailsDataHolder() {
            @Override
            public void setGpsDataHolder(String status, String successMessage) {

                // The callback signals success with the literal string "true". Any other value
                // goes to the error dialog below.
                if (status.equals("true")) {
                    try {
                        JSONObject jsonObject = new JSONObject(successMessage);
                        // All the GPS fields sit under the "message" object. A missing field
                        // throws a JSONException, which is only printed, so the wait dialog stays
                        // up.
                        JSONObject details = jsonObject.getJSONObject("message");

                        // save to shared pref
                        editor.putString("gps_route_id_morning" + userNameSharedPref, details.getString("bus_route_morning"));
                        // Each key ends with the current user name, so values for different users
                        // on the same device do not overwrite each other.
                        editor.putString("gps_route_id_evening" + userNameSharedPref, details.getString("bus_route_evening"));

                        editor.putString("gps_match_id_morning" + userNameSharedPref, details.getString("gps_id_morning"));
                        editor.putString("gps_match_id_evening" + userNameSharedPref, details.getString("gps_id_evening"));

                        editor.putString("gps_user_id" + userNameSharedPref, details.getString("gps"));
                        editor.putString("gps__user_key" + userNameSharedPref, details.getString("gps_key"));
                        // commit writes synchronously, so the reads just below see the new route
                        // names.
                        editor.commit();

                        // Kept in fields because every later route request and every poll uses
                        // these credentials.
                        username = details.getString("gps");
                        gpsKey = details.getString("gps_key");

                        String busRouteNameMorning = sharedPreferences.getString("gps_route_id_morning" + userNameSharedPref, "");
                        String busRouteNameEvening = sharedPreferences.getString("gps_route_id_evening" + userNameSharedPref, "");

                        // An empty GPS user means there is no tracker account, so the app switches
                        // to LiveBusTracking instead of showing a map.
                        if (!username.isEmpty()) {

                            // A "Walking" route needs no tracking. The shift toggle is hidden, and
                            // only the shift without walking gets a bus name and a route request;
                            // with both walking there is no request to wait for.
                            if (busRouteNameMorning.contains("Walking") || busRouteNameEvening.contains("Walking")) {
                                shiftController.setVisibility(View.GONE);
                                if (busRouteNameMorning.contains("Walking") && busRouteNameEvening.contains("Walking")) {
                                    progressDialog.dismiss();
                                }

                                // Here shiftSwitcher is still at its "morning" default, so the
                                // reply looks up the morning match id.
                                if (!busRouteNameMorning.contains("Walking")) {
                                    selectedBusNameMorning = sharedPreferences.getString("gps_route_id_morning" + userNameSharedPref, "");
                                    getRouteList(username, gpsKey);
                                }

                                if (!busRouteNameEvening.contains("Walking")) {
                                    // shiftSwitcher is switched before the request so that its
                                    // reply matches the evening id and titles the marker with the
                                    // evening name.
                                    shiftSwitcher = "evening";
                                    selectedBusNameEvening = sharedPreferences.getString("gps_route_id_evening" + userNameSharedPref, "");
                                    getRouteList(username, gpsKey);
                                }

                            } else {
                                shiftController.setVisibility(View.VISIBLE);

                                selectedBusNameMorning = sharedPreferences.getString("gps_route_id_morning" + userNameSharedPref, "");
                                selectedBusNameEvening = sharedPreferences.getString("gps_route_id_evening" + userNameSharedPref, "");

                                // This request runs with whatever shift is current. The
                                // set...Enabled call below then picks the shift by the clock and
                                // sends its own request.
                                getRouteList(username, gpsKey);

                                Calendar calendar = Calendar.getInstance();
                                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

                                // HOUR_OF_DAY runs from 0 to 23. For example, 13 selects evening,
                                // while 12 still selects morning.
                                if (currentHour > 12) {
                                    setEveningShiftEnabled();
                                } else {
                                    setMorningShiftEnabled();
                                }
                            }

                        } else {
                            // The dialog is dismissed before finishing so that it does not outlive
                            // the activity.
                            progressDialog.dismiss();
                            finish();
                            startActivity(new Intent(BusGpsLocations.this, LiveBusTracking.class));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure, the server's "message" text is shown in a dialog that cannot be
                    // cancelled, and its button closes the activity.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(successMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(BusGpsLocations.this);
                        mAlertDialog.setCancelable(false);
                        try {
                            mAlertDialog.setMessage(jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mAlertDialog.setPositiveButton(getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BusGpsLocations.this.finish();
                            }
                        });
                        mAlertDialog.create().show();
                    }
                }
            }
        });
    }

    /**
     * Fetches the tracker's device list for the GPS account and shows the bus that matches the
     * current shift. Every shift switch and the initial setup go through here.
     */
    private void getRouteList(String username, String gpsKey) {
        new BusGpsLocationsJson().requestGpsLogin(username, gpsKey,
                new GpsDeviceListHolder() {
                    @Override
                    public void setGPSDeviceList(List<BusGpsLocationModel> deviceList) {
                        // Replaces the stored model list and busNameList with this reply's, so
                        // indexOf gives the bus's position in this list.
                        gpsBusLocationModelsList = deviceList;
                        busNameList.clear();
                        for (BusGpsLocationModel busGpsLocationModel : deviceList) {
                            busNameList.add(busGpsLocationModel.getBusName());
                        }

                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            if (busNameList != null) {
                                if (shiftSwitcher.equals("morning")) {
                                    // indexOf compares with equals on the bus names. For example,
                                    // names ["A", "B"] and match id "B" give 1, and a missing or
                                    // empty id gives -1.
                                    positionOfList = busNameList.indexOf(sharedPreferences.getString("gps_match_id_morning" + userNameSharedPref, ""));
                                } else {
                                    positionOfList = busNameList.indexOf(sharedPreferences.getString("gps_match_id_evening" + userNameSharedPref, ""));
                                }

                                System.out.println(positionOfList);
                                if (positionOfList >= 0) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // Any exception from placing the marker, such as bad
                                    // coordinates or a map that is not ready yet, is caught below
                                    // and only printed.
                                    showSpecificBusLocation(gpsBusLocationModelsList.get(positionOfList));
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        // No bus in the reply carries the stored match id for this
                                        // shift. The dialog's only button closes the activity.
                                        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(BusGpsLocations.this);
                                        mAlertDialog.setCancelable(false);
                                        mAlertDialog.setMessage("Gps route not assigned");
                                        mAlertDialog.setPositiveButton(getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                BusGpsLocations.this.finish();
                                            }
                                        });
                                        mAlertDialog.create().show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        // A refused or failed tracker request ends the wait too.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Draws the bus at its last reported point, moves the camera there and schedules the first
     * poll. It throws if the coordinates are not numeric or mMap is still null, and the caller
     * catches this.
     */
    private void showSpecificBusLocation(BusGpsLocationModel busGpsLocationModel) throws Exception {
        // Clearing the map removes every marker, including the one from an earlier shift.
        mMap.clear();

        LAST_KNOW_LATITUDE = busGpsLocationModel.getLatitude();
        LAST_KNOW_LONGITUDE = busGpsLocationModel.getLongitude();
        LAST_KNOW_TIME = busGpsLocationModel.getLastUpdateTime();

        Bitmap bitmapBus = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_live_bus_marker)).getBitmap();
        // The drawable is scaled to 80 by 80 pixels for the marker icon. This assumes that the
        // resource is a bitmap drawable.
        Bitmap smallMarker = Bitmap.createScaledBitmap(bitmapBus, 80, 80, true);

        // parseDouble throws on an empty or non-numeric value, so no marker is drawn and polling
        // is not scheduled.
        double latitude = Double.parseDouble(LAST_KNOW_LATITUDE);
        double longitude = Double.parseDouble(LAST_KNOW_LONGITUDE);

        if (marker != null) {
            marker.remove();
        }

        String name = "";
        if (shiftSwitcher.equals("morning")) {
            name = selectedBusNameMorning;
        } else {
            name = selectedBusNameEvening;
        }

        /* ==================================================================
         * Adding a custom marker
         * ==================================================================
         */
        marker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(name + ": " + Utilities.convertGpsTime(LAST_KNOW_TIME))
                .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));

        // Opens the title bubble at once, so the bus name and the converted update time show
        // without a tap.
        marker.showInfoWindow();
        // From now on polling may animate the marker, and onResume may restart the loop.
        markerCount = 1;

        /* ==================================================================
         * Creating a camera
         * ==================================================================
         */
        LatLng busPosition = new LatLng(latitude, longitude);
        // Zoom 14, facing east (bearing 90) and tilted 30 degrees. Later polls keep the zoom but
        // set their own bearing.
        CameraPosition cameraPos = new CameraPosition.Builder()
                .target(busPosition)                     // Center Set
                .zoom(14.0f)                // Zoom
                .bearing(90)                // Orientation of the camera to east
                .tilt(30)                   // Tilt of the camera to 30 degrees
                .build();

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));

        // Live polling starts MINIMUM_UPDATE_TIME after the latest marker is placed, unless onPause
        // cancels the timer first. The first getGpsLocationsRepeatedly() runs on an AsyncTask
        // worker; later runs come from the main-thread handler.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // One-shot: the TimerTask runs once on the Timer's own thread after 5000 ms, and the
        // runnable then keeps itself going through the handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                AsyncTask.execute(runnable);
            }
        }, MINIMUM_UPDATE_TIME);
    }

    /**
     * Polls the same account again and moves the existing marker. It does not match names again;
     * it reads whatever bus sits at positionOfList in the new reply.
     */
    private void getGpsLocationsRepeatedly() {
        new BusGpsLocationsJson().requestGpsLogin(username, gpsKey,
                new GpsDeviceListHolder() {
                    @Override
                    public void setGPSDeviceList(List<BusGpsLocationModel> gpsBusLocationModelsList) {
                        try {
                            // If the new list is shorter, get throws, and the empty catch drops
                            // this update while the runnable keeps polling.
                            BusGpsLocationModel busGpsLocationModel = gpsBusLocationModelsList.get(positionOfList);

                            UPDATED_LAT = busGpsLocationModel.getLatitude();
                            UPDATED_LOG = busGpsLocationModel.getLongitude();
                            UPDATED_TIME = busGpsLocationModel.getLastUpdateTime();

                            double latitude = Double.parseDouble(UPDATED_LAT);
                            double longitude = Double.parseDouble(UPDATED_LOG);


                            LatLng latLng = new LatLng(latitude, longitude);
                            // The Location only carries the destination to animateMarker. No
                            // bearing is set, so getBearing() returns 0, which becomes the target
                            // rotation and the camera bearing.
                            final Location endPosition = new Location("gps");
                            endPosition.setLatitude(latitude);
                            endPosition.setLongitude(longitude);

                            // A marker must already exist from showSpecificBusLocation before it
                            // can be animated.
                            if (markerCount > 0) {
                                animateMarker(endPosition, marker);
                            }

                            String name = "";
                            if (shiftSwitcher.equals("morning")) {
                                name = selectedBusNameMorning;
                            } else {
                                name = selectedBusNameEvening;
                            }

                            if (marker != null) {
                                // The title is refreshed with the new update time, and
                                // showInfoWindow redraws the open bubble.
                                marker.setTitle(name + ": " + Utilities.convertGpsTime(UPDATED_TIME));
                                marker.showInfoWindow();
                            }

                            // Recenters on the new point at the current zoom. Tilt is not set, so
                            // the camera returns to flat.
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(latLng).bearing(endPosition.getBearing())
                                    .zoom(mMap.getCameraPosition().zoom)
                                    .build();
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Fetches the list again and then reposts itself every MINIMUM_UPDATE_TIME (5000 ms). It is
     * posted again even when a fetch fails, so polling stops only through removeCallbacks in
     * onPause, onBackPressed or the home button; onResume starts it again.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getGpsLocationsRepeatedly();
            // The delay is posted after the fetch is sent, not after its reply, so requests go out
            // every 5000 ms whatever the replies do.
            handler.postDelayed(this, MINIMUM_UPDATE_TIME);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /* When home up button is clicked at the top left corner this method is called and from this
        we call finish on current activity*/
        if (item.getItemId() == android.R.id.home) {
            /* To prevent the gps background location tracks from running in background */
            handler.removeCallbacks(runnable);
            // Also clears any message with code 0 still queued on this handler.
            handler.removeMessages(0);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request code 123 is what onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // An empty result means the prompt was cancelled, which is treated the same as a
                // denial: the activity finishes and a toast explains why.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    finish();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.noGpsPermission), Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The my-location layer needs either fine or coarse permission. Without both, the map
        // still shows the bus marker.
        mMap = googleMap;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                ) {
            return;
        }
        mMap.setMyLocationEnabled(true);
    }

    @Override
    public void onBackPressed() {

        /* To prevent the gps background location tracks from running in background */
        handler.removeCallbacks(runnable);
        handler.removeMessages(0);
        // Callbacks are removed before leaving so that no poll runs after the screen is gone.
        super.onBackPressed();
    }

    // use of animator with progressive gps updates
    public static void animateMarker(final Location destination, final Marker marker) {
        // Static, so it works only on the given marker. A null marker is ignored.
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(destination.getLatitude(), destination.getLongitude());

            final float startRotation = marker.getRotation();
            final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            // A linear one-second animation, well inside the 5000 ms between polls, so one move
            // normally ends before the next begins.
            valueAnimator.setDuration(1000); // duration 1 second
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float v = animation.getAnimatedFraction();
                        // Position and rotation both use the same fraction, so the bus turns while
                        // it moves.
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setRotation(computeRotation(v, startRotation, destination.getBearing()));
                    } catch (Exception ex) {
                    }
                }
            });

            valueAnimator.start();
        }
    }

    @Override
    protected void onPause() {
        /* To prevent the gps background location tracks from running in background */
        if (timer != null) {
            // Cancels a timer that has not fired yet. removeCallbacks stops the loop if the timer
            // has already handed off to the handler.
            timer.cancel();
        }
        handler.removeCallbacks(runnable);
        handler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling stopped in onPause starts again once a bus is on the map.
        if (markerCount > 0) {
            // This also runs on first start, when markerCount is 0, so nothing is posted until a
            // bus has been shown.
            handler.postDelayed(runnable, MINIMUM_UPDATE_TIME);
        }
    }

    /**
     * Blends from start toward end the short way round the circle, for start and end in [0, 360).
     * For example, start 350 and end 10 give normalizeEnd -340, then 20, which turns clockwise; at
     * fraction 0.5 the result is 10 + 350 = 360, which wraps to 0.
     */
    private static float computeRotation(float fraction, float start, float end) {
        float normalizeEnd = end - start; // rotate start to 0
        // end - start lies in (-360, 360), so adding 360 keeps the value positive before the
        // modulo, giving 0 up to 360.
        float normalizedEndAbs = (normalizeEnd + 360) % 360;

        float direction = (normalizedEndAbs > 180) ? -1 : 1; // -1 = anticlockwise, 1 = clockwise
        float rotation;
        if (direction > 0) {
            rotation = normalizedEndAbs;
        } else {
            // Above 180, the turn goes anticlockwise instead. For example, start 10 and end 350
            // give 340, which becomes -20.
            rotation = normalizedEndAbs - 360;
        }

        float result = fraction * rotation + start;
        // result lies between -180 and 540, so adding 360 and taking the modulo brings it back
        // into [0, 360).
        return (result + 360) % 360;
    }
}
