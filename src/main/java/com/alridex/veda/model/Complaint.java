/*
 * A mutable record of one sent entry, filled through its setters. Every field is a string, the
 * reply count included, so a caller comparing or summing counts must parse it first; for example,
 * "3" becomes 3. A non-numeric count makes Integer.parseInt throw.
 */
package com.alridex.veda.model;

/** One entry the user sent (an appreciation, a suggestion), as the school server lists it. */
public class Complaint {
    private String id, title, description, date, name, image, section, replyCount;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Returned exactly as stored, and null until setReplyCount has run.
     */
    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }
}
