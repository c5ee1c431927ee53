/*
 * Keeps one lazily created helper that initialises the Zoom SDK with the app's token and web
 * domain. Success or failure is reported to the callback the caller passes in.
 */
package com.alridex.veda.online_classs.zoom;

import android.content.Context;

import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;

/** Initialises the Zoom SDK for the online classes with the app's credentials. */
public class InitAuthSDKHelper {
    /** The app's Zoom SDK credentials (a JWT made from its SDK key and secret): none are made. */
    private static final String SDK_JWT_TOKEN = "";
    private static final String WEB_DOMAIN = "zoom.us";
    private static InitAuthSDKHelper instance;

    /**
     * Synchronized, so two threads cannot both create an instance. The first call creates it and
     * every later call reuses it.
     */
    public static synchronized InitAuthSDKHelper getInstance() {
        if (instance == null) instance = new InitAuthSDKHelper();
        return instance;
    }

    public void initSDK(Context context, InitAuthSDKCallback callback) {
        ZoomSDKInitParams params = new ZoomSDKInitParams();
        params.jwtToken = SDK_JWT_TOKEN;
        params.domain = WEB_DOMAIN;
        // The outcome arrives only through the callback's onZoomSDKInitializeResult, not as a
        // return value, so callers must act there.
        ZoomSDK.getInstance().initialize(context, callback, params);
    }
}
