/*
 * Holds a mutable width and height with value-based equality and hashing, plus a pixel count and
 * two text forms. Because set() changes the fields in place, changing an instance while it is a
 * key in a hash-based collection changes its hash code.
 */
package com.bravotec.util;

public class Dimensions {

    public int width, height;

    public Dimensions() {
    }

    public Dimensions(int w, int h) {
        width = w;
        height = h;
    }

    public Dimensions(Dimensions from_me) {
        width = from_me.width;
        height = from_me.height;
    }

    public final boolean equals(int w, int h) {
        return width == w && height == h;
    }

    @Override
    public final boolean equals(Object that) {
        if (that instanceof Dimensions) {
            if (that != this) {
                Dimensions dims = (Dimensions) that;
                if (!equals(dims.width, dims.height)) return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For example 3×4 hashes to 31*3+4 = 97; different sizes can collide, as 0×31 and 1×0 both
        // give 31.
        return 31 * width + height;
    }

    public String getMultiplyFormat() {
        return (width + "\u00D7" + height);
    }

    public int getPixelCount() {
        return width * height;
    }

    public final void set(int w, int h) {
        width = w;
        height = h;
    }

    public final void set(Dimensions that) {
        width = that.width;
        height = that.height;
    }

    @Override
    public String toString() {
        return "[" + width + ", " + height + "]";
    }
}
