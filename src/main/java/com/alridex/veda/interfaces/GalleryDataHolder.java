/*
 * Callback that BasicDataJson calls with the gallery reply, on success only.
 */
package com.alridex.veda.interfaces;

/** Receives the server's gallery: the raw JSON array of albums. */
public interface GalleryDataHolder {
    void setGalleryDataHolder(String jsonResponse);
}
