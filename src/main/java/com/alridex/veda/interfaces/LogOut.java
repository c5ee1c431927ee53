/*
 * Callback that LogOutJson calls once per logout request, on success or failure.
 */
package com.alridex.veda.interfaces;

public interface LogOut {
    /** The logout reply as JSON text: {"status": "true"|"false", "message": ...}. */
    void setLogoutData(String result);
}
