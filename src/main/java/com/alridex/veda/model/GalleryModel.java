/*
 * A mutable record of one album image. It is Serializable so that an Album holding a list of these
 * can travel in an Intent, which needs every element to serialize. Of its fields, the caption and
 * the thumbnail are the ones read back.
 */
package com.alridex.veda.model;

import java.io.Serializable;

/** One image of an album: its caption, the image and its thumbnail. */
public class GalleryModel implements Serializable {
    private String id;
    private String caption;
    private String image;
    private String image_thumb;

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_thumb() {
        return image_thumb;
    }

    public void setImage_thumb(String image_thumb) {
        this.image_thumb = image_thumb;
    }
}
