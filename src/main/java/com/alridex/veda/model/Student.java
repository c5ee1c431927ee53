/*
 * An immutable account record. Because the saved list is JSON keyed by these field names, renaming
 * a field changes the stored key and breaks reading lists saved earlier.
 */
package com.alridex.veda.model;

/**
 * One saved student account, an entry of the "studentList" preference (a JSON array; the field names are its keys).
 * studentDetails is the server's student JSON as the login gave it.
 */
public class Student {
    private String userName;
    private String name;
    private String image;
    /**
     * Kept as the raw JSON text, unparsed; callers parse it when they need the details.
     */
    private String studentDetails;

    public Student(String userName, String name, String image, String studentDetails) {
        this.userName = userName;
        this.name = name;
        this.image = image;
        this.studentDetails = studentDetails;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getStudentDetails() {
        return studentDetails;
    }
}
