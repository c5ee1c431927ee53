/*
 * A mutable record of one leave note, filled field by field through its setters. The dates are
 * kept exactly as the strings given, with no parsing or checks, so their format is whatever the
 * caller stored.
 */
package com.alridex.veda.model;

import java.util.ArrayList;

/** One leave note of the student: why, when and its attached files. */
public class AttendanceModel {
    private String id, cause, detail, addedDate, absentFrom, absentTo;
    /**
     * Starts as an empty list, so getImageList returns null only if setImageList was given null.
     * The setter stores the list itself, and the getter hands out that same list, so a caller
     * adding to it changes this note.
     */
    private ArrayList<AssignmentFile> imageList = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public String getAbsentFrom() {
        return absentFrom;
    }

    public void setAbsentFrom(String absentFrom) {
        this.absentFrom = absentFrom;
    }

    public String getAbsentTo() {
        return absentTo;
    }

    public void setAbsentTo(String absentTo) {
        this.absentTo = absentTo;
    }

    public ArrayList<AssignmentFile> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<AssignmentFile> imageList) {
        this.imageList = imageList;
    }
}
