package com.bravotec.gui;

/**
 * A color offered by a color selector, as an ARGB int.
 */
public class SelectableColor {
    public int color;

    public SelectableColor(int color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SelectableColor && ((SelectableColor) o).color == color;
    }

    @Override
    public int hashCode() {
        return color;
    }
}
