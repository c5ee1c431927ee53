package com.alridex.veda.online_classs.zoom;

import us.zoom.sdk.ZoomSDKInitializeListener;

/** Told the result of the Zoom SDK's initialisation (onZoomSDKInitializeResult: 0 is success). */
public interface InitAuthSDKCallback extends ZoomSDKInitializeListener {
}
