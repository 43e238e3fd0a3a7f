/*
 * Fills a width-by-height ARGB bitmap with colour noise. java.util.Random is seeded from the
 * "seed" argument and gives one int per pixel in row-major order; each pixel keeps that int's low
 * 24 bits as RGB and gets a full alpha. setPixels then copies the whole array into the bitmap in a
 * single call.
 */
package com.bravotec.paplib.filter.generator;

import android.graphics.Bitmap;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageGenerator;
import com.bravotec.paplib.filter.Value;

import java.util.HashMap;
import java.util.Random;

/**
 * Opaque colour noise: each pixel's red, green and blue drawn independently and uniformly. The
 * generator is seeded by "seed" (0 by default), so equal arguments give equal images.
 */
public class NoiseImage extends ImageGenerator {
    public static final String TAG = NoiseImage.class.toString();

    @Override
    public String getName() {
        return "noise_image";
    }

    @Override
    public Filter copy() {
        NoiseImage copy = new NoiseImage();
        copyChildren(copy);
        return copy;
    }

    @Override
    public Bitmap eval(Task task, int width, int height, float hScale, float vScale, HashMap<String, Value> args, String sig,
                       EvalContext ctx) throws EvalException {
        Random random = new Random(getInt("seed", args, 0));
        int[] p = new int[width * height];
        for (int i = 0; i < p.length; i++) {
            // For example, nextInt() = 0x12345678 gives the pixel 0xFF345678. Pixel (x, y) takes
            // draw number y * width + x, so the same seed at a different width puts the noise in
            // different places.
            p[i] = 0xFF000000 | (random.nextInt() & 0xFFFFFF);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(p, 0, width, 0, 0, width, height);
        return result;
    }
}
