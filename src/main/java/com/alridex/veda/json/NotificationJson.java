/*
 * Asks the school server for one app user's notifications and hands the raw reply text, unparsed,
 * to the caller's listener. The request is a form POST to the "notifications" path, sent through
 * the app's shared request queue.
 */
package com.alridex.veda.json;

import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.helper.AppController;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * The notifications the user may see: the school's general ones, and a logged-in student's own ("custom") ones.
 * Reply: {"status": "true", "message": [{"id", "category", "title", "message", "date"}, ...]}.
 */
public class NotificationJson {

    public void notificationRequest(String appUserId, String publicKey, Response.Listener<String> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", AppConstants.appId);
        params.put("app_user_id", appUserId);
        params.put("public_key", publicKey);
        // Errors only print their stack trace, so on failure the listener is never called and the
        // caller is not told.
        AppController.getInstance().addToRequestQueue(new SchoolFormRequest("notifications", params, listener,
                Throwable::printStackTrace));
    }
}
