/*
 * Spreads each pixel's color quantisation error to its right and lower neighbours with
 * Floyd–Steinberg weights, for an image of width × height stored row-major. A caller visits pixels
 * left to right, top to bottom: it calls getTargetColor() for the original color plus accumulated
 * error, picks an output color, then calls putColor() with it. putColor() uses the target cached
 * by the preceding getTargetColor(), so the two calls must alternate for the same pixel.
 */
package com.bravotec.util;

import android.graphics.Color;

public class FloydSteinbergErrorDiffusion {

    protected float[] red; // per-color error
    protected float[] green;
    protected float[] blue;

    protected int width, height;

    /**
     * Weights sum to 16/16, so all error passes on except where a neighbour falls outside the
     * image.
     */
    protected float kRight = 7f / 16f, kBottomLeft = 3f / 16f, kBottom = 5f / 16f,
                    kBottomRight = 1f / 16f;

    // range of the source colors, used to clamp the diffused error in putColor()
    protected int minRed, maxRed, minGreen, maxGreen, minBlue, maxBlue;

    // internal - these get set by getTargetColor() for use by putColor()
    protected float targetRed, targetGreen, targetBlue;


    public FloydSteinbergErrorDiffusion(int w, int h, int[] colors) {
        width = w;
        height = h;
        // One float per pixel per channel, indexed y * width + x, all starting at 0.
        int size = w * h;
        red = new float[size];
        green = new float[size];
        blue = new float[size];
        initColors(colors);
    }


    public final int blueError(int x, int y) {
        return (int) Math.floor(blue[(y * width) + x]);
    }


    protected final int bound(int v) {
        return Math.min(Math.max(0, v), 255);
    }


    public void getTargetColor(int x, int y, int orig, int[] output) {
        // x,y assumed to be location in image
        // accumulated error is added to the original color
        int r = redError(x, y) + Color.red(orig);
        int g = greenError(x, y) + Color.green(orig);
        int b = blueError(x, y) + Color.blue(orig);
        output[0] = r;
        output[1] = g;
        output[2] = b;
        // kept for putColor()
        targetRed = r;
        targetGreen = g;
        targetBlue = b;
    }


    public final int greenError(int x, int y) {
        return (int) Math.floor(green[(y * width) + x]);
    }


    protected void initColors(int[] colors) {
        // Max fields start at their default 0, so one pass over colors yields each channel's
        // range.
        minRed = minGreen = minBlue = 255;
        for (int pixel : colors) {
            int r = Color.red(pixel);
            int g = Color.green(pixel);
            int b = Color.blue(pixel);
            minRed = Math.min(minRed, r);
            maxRed = Math.max(maxRed, r);
            minGreen = Math.min(minGreen, g);
            maxGreen = Math.max(maxGreen, g);
            minBlue = Math.min(minBlue, b);
            maxBlue = Math.max(maxBlue, b);
        }
    }


    public void putColor(int x, int y, int final_color) {
        int rf = Color.red(final_color);
        int gf = Color.green(final_color);
        int bf = Color.blue(final_color);
        // clamp the error to the range of the source colors
        float red_error = targetRed - rf;
        float green_error = targetGreen - gf;
        float blue_error = targetBlue - bf;
        // Keeps rf + error inside the source range: rf = 200, target 260 and maxRed 230 give an
        // error of 60 clipped to 30.
        red_error = Math.min(maxRed - rf, Math.max(minRed - rf, red_error));
        green_error = Math.min(maxGreen - gf, Math.max(minGreen - gf, green_error));
        blue_error = Math.min(maxBlue - bf, Math.max(minBlue - bf, blue_error));

        // spread the error to the neighbouring pixels
        int afterEnd = width - 1;
        // afterEnd is the last column; pixels there pass nothing to the right.
        if (x < afterEnd) {
            red[(y * width) + x + 1] += red_error * kRight;
            green[(y * width) + x + 1] += green_error * kRight;
            blue[(y * width) + x + 1] += blue_error * kRight;
        }
        if (x > 0 && y < (height - 1)) {
            red[((y + 1) * width) + x - 1] += red_error * kBottomLeft;
            green[((y + 1) * width) + x - 1] += green_error * kBottomLeft;
            blue[((y + 1) * width) + x - 1] += blue_error * kBottomLeft;
        }
        if (y < (height - 1)) {
            red[((y + 1) * width) + x] += red_error * kBottom;
            green[((y + 1) * width) + x] += green_error * kBottom;
            blue[((y + 1) * width) + x] += blue_error * kBottom;
            if (x < afterEnd) {
                red[((y + 1) * width) + x + 1] += red_error * kBottomRight;
                green[((y + 1) * width) + x + 1] += green_error * kBottomRight;
                blue[((y + 1) * width) + x + 1] += blue_error * kBottomRight;
            }
        }
    }


    public final int redError(int x, int y) {
        // Floors the accumulated error, so -0.5 becomes -1 rather than 0.
        return (int) Math.floor(red[(y * width) + x]);
    }
}
