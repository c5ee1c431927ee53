/*
 * Collects the login form fields once in the constructor; loginRequest then posts them and maps
 * the reply to one of three outcomes. On success, the "student" and "details" objects are turned
 * back into JSON text for the callback. Every request ends in exactly one callback.
 */
package com.alridex.veda.json;

import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.helper.AppController;
import com.alridex.veda.interfaces.LogInInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The login: user name and password of a student of this school, with the device's push registration. The reply
 * is {"status": "true", "student": {...}, "details": {...}} or {"status": "false", "message": ...}.
 */
public class LoginJson {
    /**
     * Filled once per instance, so calling loginRequest twice sends the same fields.
     */
    private final Map<String, String> params = new HashMap<>();

    public LoginJson(String userName, String password, String appId, String deviceType, String registrationId) {
        params.put("user_name", userName);
        params.put("password", password);
        params.put("app_id", appId);
        params.put("device_type", deviceType);
        params.put("registration_id", registrationId);
    }

    /** Reports "true" with the student's details, "false" with the server's message, "error" when no reply came. */
    public void loginRequest(LogInInterface logInInterface) {
        AppController.getInstance().addToRequestQueue(new SchoolFormRequest("login", params, response -> {
            try {
                JSONObject reply = new JSONObject(response);
                if (reply.getString("status").equals("true")) {
                    // If either object is missing, JSONException is thrown, so a "true" reply
                    // without them ends as "error".
                    logInInterface.logInStatus("true", reply.getJSONObject("student").toString(),
                            reply.getJSONObject("details").toString());
                } else {
                    // On a refusal the third argument is always empty.
                    logInInterface.logInStatus("false", reply.getString("message"), "");
                }
            } catch (JSONException e) {
                // An unreadable reply and a failed request both end as "error" with empty texts;
                // only the toast shown differs.
                Utilities.CustomToast.parsingErrorToast();
                logInInterface.logInStatus("error", "", "");
            }
        }, error -> {
            Utilities.CustomToast.networkErrorToast();
            logInInterface.logInStatus("error", "", "");
        }));
    }
}
