/*
 * Image generator producing an opaque bitmap of uniformly random RGB pixels, seeded from the
 * "seed" dependency so the same seed and size reproduce the same image.
 */
package com.bravotec.paplib.filter;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravotec.paplib.engine.Task;

import java.util.HashMap;
import java.util.Random;

public class FluidImage extends ImageGenerator {
    public FluidImage() {
    }

    @TargetApi(11)
    @Override
    public Bitmap eval(Task task, int w, int h, float detail, float snr, HashMap<String, Value> dependencies, String assetDir, EvalContext ctx) throws EvalException {
        // Pixels draw from one Random in row-major order, three ints each, so a different w
        // changes every row after the first.
        int seed = getInt("seed", dependencies, 0);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Random gen = new Random(seed);
        int [] line = new int[w];
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                line[j] = Color.rgb(gen.nextInt(256),gen.nextInt(256), gen.nextInt(256));
            }
            bmp.setPixels(line, 0, w, 0, i, w, 1);
        }
        return bmp;
    }

    @Override
    public Filter copy() {
        FluidImage f = new FluidImage();
        copyChildren(f);
        return f;
    }

    @Override
    public String getName() {
        return "fluid";
    }

}
