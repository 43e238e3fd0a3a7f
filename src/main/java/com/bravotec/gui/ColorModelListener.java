package com.bravotec.gui;

/**
 * Told the new ARGB color each time a ColorModel changes.
 */
public interface ColorModelListener {
    public void colorChanged(int color);
}
