/*
 * Callback for the profile request; the second method reports a student the server has disabled.
 */
package com.alridex.veda.interfaces;

public interface ProfileDataHolder {
    /** The student's details and the user's account details (with "valid_till"), as JSON text. */
    void setProfileDataHolder(String studentDetails, String userDetails);

    void onStudentDisabled(String message);
}
