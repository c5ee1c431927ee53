/*
 * Callback that BasicDataJson calls with the staff reply, on success only.
 */
package com.alridex.veda.interfaces;

/** Receives the school's staff: the raw JSON array. */
public interface StaffDataHolder {
    void setStaffDataHolder(String jsonResponse);
}
