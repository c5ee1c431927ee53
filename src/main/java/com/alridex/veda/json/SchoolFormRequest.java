/*
 * A Volley string request that POSTs a form to a path under the school's JSON API and delivers the
 * raw reply text. Every helper in this package builds one and adds it to the app's request queue.
 */
package com.alridex.veda.json;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/** A form POST to the school's API (https://www.school-app.example/school/json/...); the reply's text to the listener. */
public class SchoolFormRequest extends StringRequest {
    private final Map<String, String> params;

    public SchoolFormRequest(String path, Map<String, String> params, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        super(Method.POST, "https://www.school-app.example/school/json/" + path, listener, errorListener);
        this.params = params;
    }

    /**
     * Volley form-encodes this map as the POST body when sending. The stored map is the caller's
     * own, so entries the caller changes before the request goes out are sent as changed.
     */
    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
