package com.alridex.veda.json;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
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
        String url = "https://www.school-app.example/school/json/complain";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        listener.onResult(jsonObject.getString("status"), jsonObject.getString("message"));
                    } catch (JSONException e) {
                        listener.onResult("false", context.getString(R.string.complaint_not_sent));
                    }
                },
                error -> listener.onResult("false", context.getString(R.string.complaint_not_sent))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", type);
                params.put("title", title);
                params.put("description", description);
                params.put("section", section);
                params.put("created_by", createdBy);
                params.put("public_key", publicKey);
                if (!files.isEmpty()) params.put("files", TextUtils.join(",", files));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
