/*
 * Describes the bitmap type of a filter value; the shared INSTANCE has no size, while the
 * two-argument constructor records known dimensions that the getters and toString report.
 */
package com.bravotec.paplib.filter.type;

/**
 * Bitmap type. Width and height are null when not known before evaluation.
 */
public class Bitmap extends Type {

    public static final Bitmap INSTANCE = new Bitmap();

    protected java.lang.Integer width;
    protected java.lang.Integer height;

    public Bitmap() {
    }

    public Bitmap(java.lang.Integer width, java.lang.Integer height) {
        this.width = width;
        this.height = height;
    }

    public java.lang.Integer getWidth() {
        return width;
    }

    public java.lang.Integer getHeight() {
        return height;
    }

    @Override
    public java.lang.String getName() {
        return "Bitmap";
    }

    @Override
    public java.lang.String toString() {
        // With no known size this gives "Bitmap(nullxnull)"; with 640 by 480 it gives
        // "Bitmap(640x480)".
        return "Bitmap(" + width + "x" + height + ")";
    }
}
