/*
 * Fetches the student's profile and routes it to a ProfileDataHolder by the reply's status. On
 * "true" it passes the student and user objects as JSON text, and on "disabled" it passes the
 * server's message. Any other status, a reply that is not JSON, a missing key or a network error
 * never reaches the holder; these only print a stack trace.
 */
package com.alridex.veda.json;

import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.helper.AppController;
import com.alridex.veda.interfaces.ProfileDataHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in student's profile: {"status": "true", "student": {...}, "user": {"valid_till": ...}}, or
 * {"status": "disabled", "message": ...} when the school has disabled the account.
 */
public class ProfileJson {

    public void getUserProfileFromServer(String publicKey, String appUserId, String studentId, ProfileDataHolder holder) {
        Map<String, String> params = new HashMap<>();
        params.put("public_key", publicKey);
        params.put("app_user_id", appUserId);
        params.put("student_id", studentId);
        params.put("app_id", AppConstants.appId);
        AppController.getInstance().addToRequestQueue(new SchoolFormRequest("profile", params, response -> {
            try {
                JSONObject reply = new JSONObject(response);
                String status = reply.getString("status");
                if (status.equals("true")) {
                    // Both objects must be present. If either is missing, getJSONObject throws,
                    // the catch below only logs, and the holder gets no callback at all.
                    holder.setProfileDataHolder(reply.getJSONObject("student").toString(), reply.getJSONObject("user").toString());
                } else if (status.equals("disabled")) {
                    holder.onStudentDisabled(reply.getString("message"));
                }
            } catch (JSONException e) {
                // A reply that does not parse ends here, so the holder is told neither of the two
                // outcomes.
                e.printStackTrace();
            }
        }, Throwable::printStackTrace));
    }
}
