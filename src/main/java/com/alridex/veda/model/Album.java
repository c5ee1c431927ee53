/*
 * A mutable holder for a gallery album, filled through its setters. Sending it as an Intent extra
 * serializes the whole object, so the list it holds must itself be serializable (an ArrayList is),
 * along with each GalleryModel in it.
 */
package com.alridex.veda.model;

import java.io.Serializable;
import java.util.List;

/** A gallery album with its images; it travels to the Gallery screen as a Serializable extra. */
public class Album implements Serializable {
    private String id;
    private String name;
    private String date;
    private String imagePath;
    /**
     * Holds the given list itself, not a copy, so later changes to that list show here. It stays
     * null until setGalleryModelList is called.
     */
    private List<GalleryModel> galleryModelList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public List<GalleryModel> getGalleryModelList() {
        return galleryModelList;
    }

    public void setGalleryModelList(List<GalleryModel> galleryModelList) {
        this.galleryModelList = galleryModelList;
    }
}
