/*
 * Posts the app id, user id and key to the leave notes endpoint and passes the reply's status and
 * message straight on. A reply that is not JSON, or lacks either field, gives "false" with the
 * parser's message. A network failure gives "false" with the error's message.
 */
package com.alridex.veda.json;

import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.helper.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Asks the school server for the student's leave notes. */
public class GetAttendanceNote {
    public interface AttendanceNoteHolder {
        /** result is "true" with the notes as a JSON array; otherwise "false" and the reason. */
        void setAttendanceNote(String result, String attendanceNote);
    }

    public void getAttendanceNoteFromServer(String appUserId, String publicKey, AttendanceNoteHolder holder) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", AppConstants.appId);
        params.put("app_user_id", appUserId);
        params.put("public_key", publicKey);
        // In the error path, String.valueOf turns a null error message into the text "null".
        AppController.getInstance().addToRequestQueue(new SchoolFormRequest("leave_notes", params,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        holder.setAttendanceNote(jsonObject.getString("status"), jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        holder.setAttendanceNote("false", e.getMessage());
                    }
                },
                error -> holder.setAttendanceNote("false", String.valueOf(error.getMessage()))));
    }
}
