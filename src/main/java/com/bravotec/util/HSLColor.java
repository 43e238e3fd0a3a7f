/*
 * fromRGB reads hue and saturation from the smallest and largest normalised channel; toRGB derives
 * bounds p and q from lightness and saturation, then samples hueToRGB at three hue offsets.
 */
package com.bravotec.util;

/**
 * Conversions between packed RGB colours and HSL, with hue in degrees [0, 360) and saturation and
 * lightness in percent [0, 100].
 */
public class HSLColor {

    /**
     * {hue, saturation, lightness} of the colour; alpha is ignored.
     */
    public static float[] fromRGB(int rgb) {
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;

        float min = Math.min(r, Math.min(g, b));
        float max = Math.max(r, Math.max(g, b));

        float h = 0;
        // The dominant channel picks the 120-degree sector; adding 360 keeps red-dominant hues
        // positive, e.g. r=1, g=0, b=0.5 gives (-30+360)%360 = 330.
        if (max == min)
            h = 0;
        else if (max == r)
            h = ((60 * (g - b) / (max - min)) + 360) % 360;
        else if (max == g)
            h = (60 * (b - r) / (max - min)) + 120;
        else if (max == b)
            h = (60 * (r - g) / (max - min)) + 240;

        float l = (max + min) / 2;

        float s;
        if (max == min)
            s = 0;
        else if (l <= .5f)
            s = (max - min) / (max + min);
        else
            s = (max - min) / (2 - max - min);

        return new float[]{h, s * 100, l * 100};
    }

    public static int toRGB(float[] hsl) {
        return toRGB(hsl[0], hsl[1], hsl[2]);
    }

    /**
     * An opaque colour. The hue wraps around, so 400 acts as 40 and -90 as 270.
     */
    public static int toRGB(float h, float s, float l) {
        h = h % 360.0f;
        // Java's % keeps the dividend's sign, so -90 % 360 is -90 and needs this shift.
        if (h < 0) h += 360.0f;
        h /= 360f;
        s /= 100f;
        l /= 100f;

        float q;
        if (l < 0.5)
            q = l * (1 + s);
        else
            q = (l + s) - (s * l);

        // Example: (0, 100, 50) gives q=1 and p=0; red samples h=1/3 and gets q, while green and
        // blue get p, so the result is 0xFFFF0000.
        float p = 2 * l - q;

        float r = Math.max(0, hueToRGB(p, q, h + (1.0f / 3.0f)));
        float g = Math.max(0, hueToRGB(p, q, h));
        float b = Math.max(0, hueToRGB(p, q, h - (1.0f / 3.0f)));

        r = Math.min(r, 1.0f);
        g = Math.min(g, 1.0f);
        b = Math.min(b, 1.0f);

        return 0xFF000000 | (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
    }

    /**
     * After wrapping h into [0,1], the channel ramps from p to q over the first sixth, holds q up
     * to one half, and falls back to p by two thirds.
     */
    private static float hueToRGB(float p, float q, float h) {
        if (h < 0) h += 1;
        if (h > 1) h -= 1;
        if (6 * h < 1) return p + ((q - p) * 6 * h);
        if (2 * h < 1) return q;
        if (3 * h < 2) return p + ((q - p) * 6 * ((2.0f / 3.0f) - h));
        return p;
    }
}
