/*
 * Posts the user id and key to this app's appreciation endpoint through SchoolFormRequest on the
 * shared queue. The listener is called exactly once.
 */
package com.alridex.veda.json;

import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.helper.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's appreciation entries with the school's replies. The listener gets the reply's status ("true" when the
 * list came) and the whole reply {"status", "message": [...]}, as the screen caches it.
 */
public class AppreciationListJson {

    public interface AppreciationListListener {
        void onResult(String isSuccess, String jsonResponse);
    }

    public void requestAppreciationList(String appUserId, String publicKey, AppreciationListListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("app_user_id", appUserId);
        params.put("public_key", publicKey);
        // The path ends in the app id, so each app asks for its own list. A network failure
        // reports "false" with the error's text.
        AppController.getInstance().addToRequestQueue(new SchoolFormRequest("appreciation/" + AppConstants.appId, params,
                response -> {
                    try {
                        // The whole reply text is passed rather than the parsed list, so the
                        // caller can store it as received.
                        listener.onResult(new JSONObject(response).getString("status"), response);
                    } catch (JSONException e) {
                        // A reply that is not JSON, or has no "status", still reaches the listener
                        // as "false" with the raw text.
                        listener.onResult("false", response);
                    }
                },
                error -> listener.onResult("false", String.valueOf(error))));
    }
}
