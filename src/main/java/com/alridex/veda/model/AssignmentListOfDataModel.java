/*
 * Gson target for one date group of reading materials. The SerializedName keys map the JSON "date"
 * and "materials" fields, so renaming the Java fields is harmless but changing the keys breaks
 * parsing. A field stays null when its key is absent from the reply.
 */
package com.alridex.veda.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One date of the reading materials list with the materials of that date. */
public class AssignmentListOfDataModel {
    @SerializedName("date")
    private String date;
    @SerializedName("materials")
    private List<Material> assignmentAssignmentList;

    public String getDate() {
        return date;
    }

    public List<Material> getAssignmentAssignmentList() {
        return assignmentAssignmentList;
    }

    /**
     * Static, so Gson can create it without an outer instance. It reads the "title", "subject" and
     * "file" keys of each material.
     */
    public static class Material {
        @SerializedName("title")
        private String title;
        @SerializedName("subject")
        private String subject;
        @SerializedName("file")
        private String file;

        public String getTitle() {
            return title;
        }

        public String getSubject() {
            return subject;
        }

        public String getFile() {
            return file;
        }
    }
}
