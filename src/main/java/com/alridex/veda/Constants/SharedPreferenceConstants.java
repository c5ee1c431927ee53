/*
 * Key names for values the app keeps in shared preferences.
 */
package com.alridex.veda.Constants;

public class SharedPreferenceConstants {
    /** Cached appreciation list of the current user. */
    public static final String appreciation = "appreciationResponse";
}
