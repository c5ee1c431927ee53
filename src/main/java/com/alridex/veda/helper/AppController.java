/*
 * Application subclass that exposes itself through a static getInstance and seeds the
 * "primaryColor" preference on first start. It also lazily holds one Volley RequestQueue, which
 * all the network helpers share through addToRequestQueue.
 */
package com.alridex.veda.helper;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.alridex.shree_bajrabarahi_secondary_school.R;

public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so helpers that call getInstance() for a context get this
        // object. Before onCreate runs, getInstance returns null.
        mInstance = this;
        // Every screen parses "primaryColor"; the school's colour is the app's primary colour.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.contains("primaryColor")) {
            int color = ContextCompat.getColor(this, R.color.colorPrimary);
            // Masking with 0xFFFFFF drops the alpha byte and leaves six hex digits. For example,
            // 0xFF3F51B5 becomes "#3F51B5", the form Color.parseColor reads back.
            prefs.edit().putString("primaryColor", String.format("#%06X", 0xFFFFFF & color)).apply();
        }
    }

    public RequestQueue getRequestQueue() {
        // Created on first use with the application context, so the queue is not tied to any one
        // activity.
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
