/*
 * Posts the user id and push registration id to the logout endpoint. The callback itself is the
 * success listener, so the reply text is passed on unread.
 */
package com.alridex.veda.json;

import com.alridex.veda.helper.AppController;
import com.alridex.veda.interfaces.LogOut;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Tells the server that this device's student logs out (its push registration ends). */
public class LogOutJson {

    /** The reply's JSON text goes to the callback; when no reply came, a "false" status with the error. */
    public void requestLogout(String appUserId, String registrationId, LogOut logOut) {
        Map<String, String> params = new HashMap<>();
        params.put("app_user_id", appUserId);
        params.put("registration_id", registrationId);
        AppController.getInstance().addToRequestQueue(new SchoolFormRequest("logout", params, logOut::setLogoutData,
                error -> {
                    // A failed request gets a built reply with the same keys as a server one, so
                    // the caller parses a single shape either way.
                    try {
                        logOut.setLogoutData(new JSONObject().put("status", "false")
                                .put("message", "Could not reach the server").toString());
                    } catch (JSONException e) {
                        // If building that reply fails, the callback is not called at all.
                        e.printStackTrace();
                    }
                }));
    }
}
