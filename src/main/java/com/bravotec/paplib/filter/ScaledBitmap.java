package com.bravotec.paplib.filter;

import android.graphics.Bitmap;

/**
 * A bitmap computed at a reduced size (preview) standing for an image of width x height.
 */
public class ScaledBitmap {
    public Bitmap bitmap;
    public int width;
    public int height;

    public ScaledBitmap(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "ScaledBitmap(" + bitmap + " for " + width + "x" + height + ")";
    }
}
