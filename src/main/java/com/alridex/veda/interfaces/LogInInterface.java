package com.alridex.veda.interfaces;

public interface LogInInterface {
    /** status "true": string is the student's details; "false": string is the server's message. */
    void logInStatus(String status, String string, String details);
}
