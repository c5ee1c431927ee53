/*
 * Callback that GetGpsDetails uses for every outcome: success, an unreadable reply and a network
 * failure.
 */
package com.alridex.veda.interfaces;

/** The school server's answer about the student's bus: status "true" or not, and the reply as it came. */
public interface GpsDetailsDataHolder {
    void setGpsDataHolder(String status, String successMessage);
}
