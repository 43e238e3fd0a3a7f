package com.bravotec.paplib.ui.util;

/**
 * Told the color picked on the picture in color pick mode.
 */
public interface ColorPickListener {
    public void onColorChanged(int color);
}
