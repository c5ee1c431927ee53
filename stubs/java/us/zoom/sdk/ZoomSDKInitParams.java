/* Stand-in for the Zoom Meeting SDK's initialisation parameters (see ZoomSDK): the fields the app sets. */
package us.zoom.sdk;

public class ZoomSDKInitParams {
    public String jwtToken;
    public String domain;
}
