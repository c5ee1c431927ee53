/*
 * Builds a form from the entry's fields, adds a comma-joined "files" field when there are any, and
 * posts it to the complain endpoint through SchoolFormRequest. The context is kept only to fetch
 * the fallback message. A reply that cannot be read and a failed request both report "false" with
 * that message, so the listener is called exactly once.
 */
package com.alridex.veda.json;

import android.content.Context;
import android.text.TextUtils;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.helper.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends an entry (type "feedback" for an appreciation) to the school server. files are the addresses of files
 * already uploaded; none are sent when the list is empty. The listener gets the reply's status ("true" when the
 * entry was kept) and the server's message to show.
 */
public class ComplainSenderJson {
    private final Context context;

    public interface ComplainSentListener {
        void onResult(String isSuccess, String message);
    }

    public ComplainSenderJson(Context context) {
        this.context = context;
    }

    public void sendComplain(String type, String title, String description, String section, String createdBy,
                             String publicKey, List<String> files, ComplainSentListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("title", title);
        params.put("description", description);
        params.put("section", section);
        params.put("created_by", createdBy);
        params.put("public_key", publicKey);
        // The addresses are joined with commas, so [a, b] gives "a,b". With no files the field is
        // left out instead of being sent empty.
        if (!files.isEmpty()) params.put("files", TextUtils.join(",", files));
        AppController.getInstance().addToRequestQueue(new SchoolFormRequest("complain", params,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Both fields are read before the callback, so a reply missing "message"
                        // goes to the catch and shows the fallback text.
                        listener.onResult(jsonObject.getString("status"), jsonObject.getString("message"));
                    } catch (JSONException e) {
                        listener.onResult("false", context.getString(R.string.complaint_not_sent));
                    }
                },
                error -> listener.onResult("false", context.getString(R.string.complaint_not_sent))));
    }
}
