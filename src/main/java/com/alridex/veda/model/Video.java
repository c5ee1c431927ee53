/*
 * A mutable record of one video, holding its title, thumbnail URL and video code. Each value is
 * null until its setter runs, and none is checked, so a wrong code is stored as given.
 */
package com.alridex.veda.model;

/** One video of the school: its YouTube id with the title and thumbnail YouTube gives for it. */
public class Video {
    private String title;
    private String thumbURL;
    private String videoCode;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbURL() {
        return thumbURL;
    }

    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }
}
