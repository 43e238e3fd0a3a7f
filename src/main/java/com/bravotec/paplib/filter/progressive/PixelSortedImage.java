/*
 * Gives the pixel-sort brush its base image. getBase sorts the bright runs along rows or columns,
 * and getRevealed returns the untouched source, so Progressive's strokes mix between sorted and
 * original pixels. create sets intensity, mode "ACCURATE", phase 0 and an empty stroke list.
 * getBase reads only intensity and phase.
 */
package com.bravotec.paplib.filter.progressive;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Pixel sort: along each row (or each column when "phase", an angle in radians, is nearer the
 * vertical), every run of pixels brighter than 1 - intensity / 100 is sorted by brightness, dark
 * to bright. Strokes bring the unsorted source back under them.
 */
public class PixelSortedImage extends Progressive {
    public static final String TAG = PixelSortedImage.class.toString();

    public static Filter create(Filter source, float intensity) {
        PixelSortedImage f = new PixelSortedImage();
        f.setArg("source", source);
        f.setArg("intensity", intensity);
        f.setArg("mode", "ACCURATE");
        f.setArg("phase", 0f);
        f.setArg("strokes", new ArrayList<Object>());
        return f;
    }

    @Override
    public String getName() {
        return "pixel_sorted_image";
    }

    @Override
    public Filter copy() {
        PixelSortedImage copy = new PixelSortedImage();
        copyChildren(copy);
        return copy;
    }

    @Override
    protected Bitmap getRevealed(Bitmap source, float sx, HashMap<String, Value> args, EvalContext context) {
        return source;
    }

    @Override
    protected Bitmap getBase(Bitmap source, float sx, HashMap<String, Value> args, EvalContext context) {
        int width = source.getWidth();
        int height = source.getHeight();
        // For example, intensity 15 gives a threshold of 0.85. Intensity 100 gives 0, so each
        // whole line becomes a single run.
        float threshold = 1f - getFloat("intensity", args, 15f) / 100f;
        double phase = getFloat("phase", args, 0f);
        // Phase pi/2 gives |sin| = 1 against |cos| = 0, so columns are sorted. A tie picks rows.
        boolean columns = Math.abs(Math.sin(phase)) > Math.abs(Math.cos(phase));

        int[] p = new int[width * height];
        source.getPixels(p, 0, width, 0, 0, width, height);
        int lines = columns ? width : height;
        int len = columns ? height : width;
        // base is the line's first index in the flat array, and step moves along the line: 1 along
        // a row, width down a column.
        int step = columns ? width : 1;
        // A single buffer sized for the longest possible run is reused for every run.
        long[] run = new long[len];
        for (int l = 0; l < lines; l++) {
            int base = columns ? l : l * width;
            int i = 0;
            while (i < len) {
                if (luminance(p[base + i * step]) < threshold) {
                    i++;
                    continue;
                }
                int start = i;
                while (i < len && luminance(p[base + i * step]) >= threshold) i++;
                int n = i - start;
                // sort by luminance: key in the high bits, colour in the low bits
                for (int k = 0; k < n; k++) {
                    int c = p[base + (start + k) * step];
                    // Scaled luminance goes in the upper 32 bits and the colour, masked to
                    // unsigned, goes in the lower 32. Sorting the longs therefore orders by
                    // luminance and breaks ties by colour, and the int cast below recovers the
                    // colour. For example, luminance 0.5 gives the key 32768.
                    run[k] = ((long) Math.round(luminance(c) * 65535f) << 32) | (c & 0xFFFFFFFFL);
                }
                Arrays.sort(run, 0, n);
                for (int k = 0; k < n; k++) p[base + (start + k) * step] = (int) run[k];
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(p, 0, width, 0, 0, width, height);
        return result;
    }

    private static float luminance(int c) {
        // Uses the Rec. 601 weights, scaled to 0..1; alpha is ignored.
        return (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c)) / 255f;
    }
}
