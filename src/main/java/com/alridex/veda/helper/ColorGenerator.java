/*
 * Converts a packed colour to HSV and scales its value by 0.8, so V 1.0 becomes 0.8; hue and
 * saturation are unchanged.
 */
package com.alridex.veda.helper;

import android.graphics.Color;

/** Darker shade of a colour, for the status bar above a toolbar of that colour. */
public class ColorGenerator {
    private final int color;

    public ColorGenerator(int color) {
        this.color = color;
    }

    public float[] generateDarkColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return hsv;
    }
}
