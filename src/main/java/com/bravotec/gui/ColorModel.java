package com.bravotec.gui;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * The color edited by HueSelector and MultiModeColorSelector, kept as hue (0..360), saturation,
 * value (0..1) and alpha (0..255) so that the hue survives grays.
 */
public class ColorModel {
    protected float[] hsv = {0f, 1f, 1f};
    protected int alpha = 255;
    protected ArrayList<ColorModelListener> listeners = new ArrayList<ColorModelListener>();

    public void addListener(ColorModelListener listener) {
        listeners.add(listener);
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    public float getHue() {
        return hsv[0];
    }

    /**
     * Sets the color without telling the listeners (it comes from outside).
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
    }

    public void setHue(float hue) {
        hsv[0] = ((hue % 360f) + 360f) % 360f;
    }

    /**
     * Changes one component (0 hue, 1 saturation, 2 value, 3 alpha as 0..1) and tells the
     * listeners.
     */
    public void setComponent(int index, float v) {
        if (index == 3)
            alpha = Math.round(255 * Math.max(0, Math.min(1, v)));
        else if (index == 0)
            setHue(v);
        else
            hsv[index] = Math.max(0, Math.min(1, v));
        fireColorChanged();
    }

    public float getComponent(int index) {
        return index == 3 ? alpha / 255f : hsv[index];
    }

    protected void fireColorChanged() {
        int color = getColor();
        for (ColorModelListener l : listeners.toArray(new ColorModelListener[0])) l.colorChanged(color);
    }
}
