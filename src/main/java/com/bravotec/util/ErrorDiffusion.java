/*
 * Implements error-diffusion dithering: each pixel's quantization error is pushed forward onto its
 * unprocessed neighbours, and each later pixel is corrected by the error it has collected. After
 * placing a colour at (x, y), call putColor, which adds weighted shares of the error to
 * per-channel buffers for the right and next-row neighbours. Before choosing a later pixel's
 * colour, call getTargetColor to get the corrected colour. Pixels therefore need visiting left to
 * right and top to bottom, or some errors arrive after the pixel has been read.
 */
package com.bravotec.util;

import android.graphics.Color;

public class ErrorDiffusion {
    protected int width;
    protected int height;
    /**
     * One accumulated error per pixel, stored row-major at y*width+x, so coordinates must satisfy
     * 0<=x<width and 0<=y<height.
     */
    protected int[] red;
    protected int[] green;
    protected int[] blue;
    protected float diffusionStrength = 1.0f;
    protected DiffusionType diffusionType;

    /**
     * Floyd-Steinberg weights, used until setDiffusionType or putColor replaces them.
     */
    protected float kRight = 7/16f;
    protected float kBottomLeft = 3/16f;
    protected float kBottom = 5/16f;
    protected float kBottomRight = 1/16f;

    public ErrorDiffusion(int width, int height) {
        this.width = width;
        this.height = height;
        int length = width*height;

        red = new int[length];
        green = new int[length];
        blue = new int[length];
    }

    /**
     * Error is target minus placed colour per channel; e.g. red target 200 and placed 184 give
     * +16.
     */
    public void putColor(int x, int y, int existingColor, int targetPixel) {
        int redError = Color.red(targetPixel) - Color.red(existingColor);
        int greenError = Color.green(targetPixel) - Color.green(existingColor);
        int blueError = Color.blue(targetPixel) - Color.blue(existingColor);

        // Semi-random types overwrite the shared weights on every call, so each pixel spreads with
        // fresh factors from Numeric.rndRealRange; WEAK_SEMI_RANDOM leaves kBottomRight as last
        // set.
        if (diffusionType == DiffusionType.WEAK_SEMI_RANDOM) {
            kRight = Numeric.rndRealRange(.7f, 1.3f) * 1/8f;
            kBottomLeft = Numeric.rndRealRange(.7f, 1.3f) * 1/16f;
            kBottom = Numeric.rndRealRange(.7f, 1.3f) * 1/16f;
        } else if (diffusionType == DiffusionType.MEDIUM_SEMI_RANDOM) {
            float base = .5f;
            kRight = Numeric.rndRealRange(base, 1f) * 7/16f;
            kBottomLeft = Numeric.rndRealRange(base, 1f) * 3/16f;
            kBottom = Numeric.rndRealRange(base, 1f) * 5/16f;
            kBottomRight = Numeric.rndRealRange(base, 1f) * 1/16f;
        } else if (diffusionType == DiffusionType.RANDOM_PARAMETERIZED) {
            float base = diffusionStrength;
            kRight = Numeric.rndRealRange(base, 1f) * 7/16f * diffusionStrength;
            kBottomLeft = Numeric.rndRealRange(base, 1f) * 3/16f * diffusionStrength;
            kBottom = Numeric.rndRealRange(base, 1f) * 5/16f * diffusionStrength;
            kBottomRight = Numeric.rndRealRange(base, 1f) * 1/16f * diffusionStrength;
        }

        // Spread to the right
        if (x < width - 1) {
            // int += float truncates toward zero: 16*7/16 adds 7, while -5*7/16 = -2.1875 adds -2.
            red[width*y + x+1] += redError*kRight;
            green[width*y + x+1] += greenError*kRight;
            blue[width*y + x+1] += blueError*kRight;
        }

        // Edge checks drop the shares that would fall outside the image.
        if (x > 0 && y < height-1) {
            red[width*(y+1) + x-1] += redError*kBottomLeft;
            green[width*(y+1) + x-1] += greenError*kBottomLeft;
            blue[(y+1)*width + x-1] += blueError*kBottomLeft;
        }

        if (y < height-1) {
            red[width*(y+1) + x] += redError*kBottom;
            green[width*(y+1) + x] += greenError*kBottom;
            blue[width*(y+1) + x] += blueError*kBottom;

            if (x < width - 1) {
                red[width*(y+1) + x+1] += redError*kBottomRight;
                green[width*(y+1) + x+1] += greenError*kBottomRight;
                blue[(y+1)*width + x+1] += blueError*kBottomRight;
            }
        }
    }

    /**
     * Adds the collected error to c per channel and clamps, so 250 plus error 20 yields 255.
     */
    public int getTargetColor(int x, int y, int c) {
        return Color.rgb(bound(redError(x, y) + Color.red(c)),
                bound(greenError(x, y) + Color.green(c)),
                bound(blueError(x, y) + Color.blue(c)));
    }

    public final int redError(int x, int y) {
        return red[y * width + x];
    }

    public final int greenError(int x, int y) {
        return green[y * width + x];
    }

    public final int blueError(int x, int y) {
        return blue[y * width + x];
    }

    protected final int bound(int x) {
        return Math.min(Math.max(0, x), 255);
    }

    /**
     * Only WEAK_SEMI_RANDOM gets its own starting weights; every other type takes the
     * Floyd-Steinberg set, and a null type throws NullPointerException at the switch.
     */
    public void setDiffusionType(DiffusionType diffusionType, float diffusionStrength) {
        this.diffusionType = diffusionType;
        switch (diffusionType) {
            case WEAK_SEMI_RANDOM:
                kRight = 3/16f;
                kBottomLeft = 1/16f;
                kBottom = 2/16f;
                kBottomRight = 0;
                break;
            default:
            case FLOYD_STEINBERG:
                kRight = 7/16f;
                kBottomLeft = 3/16f;
                kBottom = 5/16f;
                kBottomRight = 1/16f;
                break;
        }
        // Read only by RANDOM_PARAMETERIZED, which multiplies each randomized weight by it.
        this.diffusionStrength = diffusionStrength;
    }

    public void setDiffusionType(DiffusionType diffusionType) {
        setDiffusionType(diffusionType, 1.0f);
    }

    public enum DiffusionType {
        FLOYD_STEINBERG,
        MEDIUM_SEMI_RANDOM,
        WEAK_SEMI_RANDOM,
        RANDOM_PARAMETERIZED,
    }
}
