/*
 * Stand-in for the Zoom Meeting SDK's entry point (us.zoom.sdk.ZoomSDK), the meeting service, which can't be had here:
 * called members only. It contacts nothing. initialize() reports on the main thread, as the SDK does, the result the
 * SDK gives for the credentials it is handed: none are made, and missing ones (no JWT token or no web domain) give
 * ZoomError.ZOOM_ERROR_INVALID_ARGUMENTS (1); given ones would have to be checked with Zoom's servers, which are out
 * of reach, so they give ZoomError.ZOOM_ERROR_NETWORK_UNAVAILABLE (3). The internal error code is 0.
 */
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ZoomSDK {
    private static final int ZOOM_ERROR_INVALID_ARGUMENTS = 1;
    private static final int ZOOM_ERROR_NETWORK_UNAVAILABLE = 3;
    private static ZoomSDK instance;

    private ZoomSDK() {
    }

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) instance = new ZoomSDK();
        return instance;
    }

    public String getVersion(Context context) {
        // A fixed string here, where the SDK returns its own version.
        return "stand-in";
    }

    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        // The context goes unused here, while the SDK needs it to set itself up.
        boolean missing = isEmpty(params.jwtToken) || isEmpty(params.domain);
        int result = missing ? ZOOM_ERROR_INVALID_ARGUMENTS : ZOOM_ERROR_NETWORK_UNAVAILABLE;
        new Handler(Looper.getMainLooper()).post(() -> listener.onZoomSDKInitializeResult(result, 0));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
