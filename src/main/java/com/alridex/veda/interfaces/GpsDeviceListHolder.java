/*
 * Callback for BusGpsLocationsJson. One of its two methods is called once per login attempt, and
 * onError covers any failed step.
 */
package com.alridex.veda.interfaces;

import com.alridex.veda.model.BusGpsLocationModel;

import java.util.List;

/** The buses of a tracking account, as the tracking provider lists them. */
public interface GpsDeviceListHolder {
    void setGPSDeviceList(List<BusGpsLocationModel> gpsBusLocationModelsList);

    void onError();
}
