package com.bravotec.paplib.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravotec.paplib.engine.Task;

import java.util.HashMap;

/**
 * Melts the source downwards: each of "iterations" steps lets every pixel sink one row below a
 * darker pixel under it (bright paint runs down through dark areas). Zero iterations leave the
 * source as it is.
 */
public class MeltImage extends ImageTransform {
    public static final String TAG = MeltImage.class.toString();

    @Override
    public String getName() {
        return "melt";
    }

    @Override
    public Filter copy() {
        MeltImage copy = new MeltImage();
        copyChildren(copy);
        return copy;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float sx, float sy, HashMap<String, Value> args, String sha1, EvalContext context)
            throws EvalException {
        if (source == null) throw new EvalException();
        int iterations = getInt("iterations", args, 0);
        if (iterations <= 0) return source;
        int width = source.getWidth();
        int height = source.getHeight();
        int[] p = new int[width * height];
        source.getPixels(p, 0, width, 0, 0, width, height);
        for (int it = 0; it < iterations; it++) {
            // from the bottom up, so a pixel moves at most one row per step
            for (int y = height - 2; y >= 0; y--) {
                for (int x = 0; x < width; x++) {
                    int i = y * width + x;
                    int below = i + width;
                    if (luminance(p[i]) > luminance(p[below])) {
                        int t = p[i];
                        p[i] = p[below];
                        p[below] = t;
                    }
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(p, 0, width, 0, 0, width, height);
        return result;
    }

    private static int luminance(int c) {
        return 299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c);
    }
}
