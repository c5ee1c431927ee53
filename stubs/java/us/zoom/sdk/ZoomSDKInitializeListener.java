/* Stand-in for the Zoom Meeting SDK's initialisation listener (see ZoomSDK): called members only. */
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);

    void onZoomAuthIdentityExpired();
}
