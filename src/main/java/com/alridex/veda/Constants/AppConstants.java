/*
 * Fixed app-wide values; appId is appended to server page addresses such as WebActivity's.
 */
package com.alridex.veda.Constants;

public class AppConstants {
    /** The school's id on the school server. */
    public static final String appId = "bajrabarahi";
    /** YouTube Data API key: none is made. */
    public static final String DEVELOPER_KEY = "";
}
