/*
 * Holds one staff member's name, designation and image. The fields are set by reflection, not by
 * code here, so any field the reply lacks stays null.
 */
package com.alridex.veda.about_us;

/** A member of the school's staff, as the server lists it (Gson names = the server's). */
public class Staff {
    private String name;
    private String designation;
    private String image;

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getImage() {
        return image;
    }
}
