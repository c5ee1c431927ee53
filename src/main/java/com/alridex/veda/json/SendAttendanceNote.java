/*
 * Posts a leave note with its dates and the JSON arrays of file URLs and captions, then reports
 * exactly one outcome through SendStatus. That outcome is the server's own status and message, or
 * "false" with a local message when the reply cannot be read or the server cannot be reached. The
 * caller therefore always hears back, whatever happens to the request.
 */
package com.alridex.veda.json;

import com.google.gson.JsonArray;
import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.helper.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Sends a leave note, with the public URLs of its uploaded files and their captions, to the school server. */
public class SendAttendanceNote {
    /**
     * Every path of getAttendanceNote ends in one call of this method, so a screen can safely hide
     * its progress indicator in it.
     */
    public interface SendStatus {
        /** result is the server's "status"; message what the server says (or why nothing was sent). */
        void setSendStatus(String result, String message);
    }

    public void getAttendanceNote(String appUserId, String cause, String detail, String absentFrom, String absentTo,
                                  JsonArray images, JsonArray captions, String publicKey, SendStatus sendStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", AppConstants.appId);
        params.put("app_user_id", appUserId);
        params.put("public_key", publicKey);
        params.put("cause", cause);
        params.put("detail", detail);
        params.put("absent_from", absentFrom);
        params.put("absent_to", absentTo);
        // Each array becomes a single form field holding its JSON text; for example, two files
        // give ["u1","u2"] in images. A null array throws here, before any request is made.
        params.put("images", images.toString());
        params.put("captions", captions.toString());
        AppController.getInstance().addToRequestQueue(new SchoolFormRequest("leave_notes/send", params,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Both keys must exist in the reply. A reply without "message" throws and
                        // falls to the catch, which still reports "false".
                        sendStatus.setSendStatus(jsonObject.getString("status"), jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendStatus.setSendStatus("false", "Could not read the server's reply");
                    }
                },
                error -> sendStatus.setSendStatus("false", "Could not reach the server")));
    }
}
