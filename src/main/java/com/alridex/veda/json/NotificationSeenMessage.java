/*
 * Marks the user's notifications as seen on the server, fire-and-forget: the reply is dropped and
 * an error only prints its stack trace.
 */
package com.alridex.veda.json;

import com.alridex.veda.helper.AppController;

import java.util.HashMap;
import java.util.Map;

/** Tells the server that the student has seen its notifications. */
public class NotificationSeenMessage {

    /**
     * The caller gets no signal of success or failure, so nothing can wait on this call or retry
     * it.
     */
    public void sendNotificationSeenMsg(String appUserId, String publicKey) {
        Map<String, String> params = new HashMap<>();
        params.put("app_user_id", appUserId);
        params.put("public_key", publicKey);
        AppController.getInstance().addToRequestQueue(new SchoolFormRequest("notificationSeen", params,
                response -> { }, Throwable::printStackTrace));
    }
}
