/*
 * Builds a single row of grey levels and copies it into every row, so the image varies only from
 * left to right. Each pixel sums sin(2πkx/width)/k for k = 1..iterations. Dividing that sum by
 * norm, the sum of 1/k, keeps it within -1..1 before it is mapped to 0..255.
 */
package com.bravotec.paplib.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravotec.paplib.engine.Task;

import java.util.HashMap;

/**
 * Grey sine-wave image: the sum of "iterations" horizontal waves, the k-th of k periods across the
 * width and amplitude 1/k, brought into 0..255.
 */
public class SineImage extends ImageGenerator {
    public static final String TAG = SineImage.class.toString();

    @Override
    public String getName() {
        return "sine_image";
    }

    @Override
    public Filter copy() {
        SineImage copy = new SineImage();
        copyChildren(copy);
        return copy;
    }

    @Override
    public Bitmap eval(Task task, int width, int height, float hScale, float vScale, HashMap<String, Value> args, String sig,
                       EvalContext ctx) throws EvalException {
        // Values below 1 are raised to 1, so norm is at least 1 and never zero.
        int iterations = Math.max(1, getInt("iterations", args, 1));
        float norm = 0;
        for (int k = 1; k <= iterations; k++) norm += 1f / k;
        int[] row = new int[width];
        for (int x = 0; x < width; x++) {
            float v = 0;
            for (int k = 1; k <= iterations; k++) v += (float) Math.sin(2 * Math.PI * k * x / width) / k;
            // For example, with one iteration, x = width/4 gives v = 1 and g = 255, while x = 0
            // gives round(127.5) = 128.
            int g = Math.round(127.5f + 127.5f * v / norm);
            row[x] = Color.rgb(g, g, g);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) result.setPixels(row, 0, width, 0, y, width, 1);
        return result;
    }
}
