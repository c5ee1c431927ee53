/*
 * Two chained requests to the bus tracking service. A POST with the account and key returns a
 * session token, which is then sent in the query of a GET that lists the devices. Each device's
 * name, latitude, longitude and time are read as strings into a BusGpsLocationModel. The holder
 * hears once per call: setGPSDeviceList with the full list, or onError if either request fails or
 * a reply lacks a field.
 */
package com.alridex.veda.json;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.alridex.veda.helper.AppController;
import com.alridex.veda.interfaces.GpsDeviceListHolder;
import com.alridex.veda.model.BusGpsLocationModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The tracking provider: logs in with the school's tracking account, then lists the account's buses. */
public class BusGpsLocationsJson {
    private static final String TRACKER = "https://www.bus-tracker.example/api/";

    public void requestGpsLogin(String account, String key, GpsDeviceListHolder gpsDeviceListHolder) {
        // The body fields are supplied by overriding getParams, which Volley reads for the form
        // body of a POST.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, TRACKER + "session",
                response -> {
                    try {
                        // The device request starts only inside this success callback, so it
                        // always has a token. A reply without "token" ends in onError.
                        requestDeviceList(new JSONObject(response).getString("token"), gpsDeviceListHolder);
                    } catch (JSONException e) {
                        gpsDeviceListHolder.onError();
                    }
                },
                error -> gpsDeviceListHolder.onError()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("account", account);
                params.put("key", key);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void requestDeviceList(String token, GpsDeviceListHolder gpsDeviceListHolder) {
        // The token travels in the query string of a plain GET.
        StringRequest stringRequest = new StringRequest(TRACKER + "devices?token=" + token,
                response -> {
                    List<BusGpsLocationModel> list = new ArrayList<>();
                    try {
                        JSONArray devices = new JSONObject(response).getJSONArray("devices");
                        // A single device missing any of the four fields fails the whole list. An
                        // empty "devices" array gives an empty list, which still counts as
                        // success.
                        for (int i = 0; i < devices.length(); i++) {
                            JSONObject device = devices.getJSONObject(i);
                            list.add(new BusGpsLocationModel(device.getString("name"), device.getString("lat"),
                                    device.getString("lng"), device.getString("time")));
                        }
                    } catch (JSONException e) {
                        gpsDeviceListHolder.onError();
                        // The return stops setGPSDeviceList from also being called after onError.
                        return;
                    }
                    gpsDeviceListHolder.setGPSDeviceList(list);
                },
                error -> gpsDeviceListHolder.onError());
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
