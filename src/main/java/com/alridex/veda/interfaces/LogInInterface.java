/*
 * Callback through which LoginJson reports each login attempt exactly once.
 */
package com.alridex.veda.interfaces;

public interface LogInInterface {
    /** status "true": reply is the student's details; "false": reply is the server's message. */
    void logInStatus(String status, String reply, String details);
}
