/*
 * Posts the app id, user id and key to the gps details endpoint and answers the holder exactly
 * once. The text it passes always has the same shape: the server's whole reply on success, or one
 * built by reply() with status "false" and a short message when the reply cannot be read or the
 * request fails.
 */
package com.alridex.veda.json;

import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.helper.AppController;
import com.alridex.veda.interfaces.GpsDetailsDataHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The student's morning and evening bus routes, their GPS ids and the school's tracking account. */
public class GetGpsDetails {

    public void getGpsDetails(String appUserId, String publicKey, GpsDetailsDataHolder gpsDetailsDataHolder) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", AppConstants.appId);
        params.put("app_user_id", appUserId);
        params.put("public_key", publicKey);
        AppController.getInstance().addToRequestQueue(new SchoolFormRequest("gps_details", params,
                response -> {
                    try {
                        // the reply is handed on whole: {"status": "true"|"false", "message": ...}
                        gpsDetailsDataHolder.setGpsDataHolder(new JSONObject(response).getString("status"), response);
                    } catch (JSONException e) {
                        // A reply that is not JSON and one without "status" both end here.
                        gpsDetailsDataHolder.setGpsDataHolder("false", reply("Could not read the server's reply"));
                    }
                },
                error -> gpsDetailsDataHolder.setGpsDataHolder("false", reply("Could not reach the server"))));
    }

    private static String reply(String message) {
        try {
            // JSONException is a checked exception and must be caught. The "{}" fallback still
            // gives the holder valid JSON text.
            return new JSONObject().put("status", "false").put("message", message).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
