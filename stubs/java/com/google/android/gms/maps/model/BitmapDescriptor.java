/* Stand-in for Google Maps (a renderer and Google's service): a marker's image. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** For tests: the image the marker shows. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
