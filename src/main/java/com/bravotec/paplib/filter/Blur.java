/*
 * Blurs every channel, alpha included, with three horizontal-then-vertical box-blur passes over an
 * int ARGB array. Running window sums make each pass cost the same per pixel at any radius. The
 * result goes into a new ARGB_8888 bitmap.
 */
package com.bravotec.paplib.filter;

import android.graphics.Bitmap;

import com.bravotec.paplib.engine.Task;

import java.util.HashMap;

/**
 * Gaussian-like blur of the source (three box blurs), "radius" in pixels of the full-size image
 * (a preview's radius is scaled with it).
 */
public class Blur extends ImageTransform {
    public static final String TAG = Blur.class.toString();

    public static Filter create(Filter source, float radius) {
        Blur f = new Blur();
        f.setArg("source", source);
        f.setArg("radius", radius);
        return f;
    }

    @Override
    public String getName() {
        return "blur";
    }

    @Override
    public Filter copy() {
        Blur copy = new Blur();
        copyChildren(copy);
        return copy;
    }

    @Override
    public boolean isBlendable() {
        return true;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float sx, float sy, HashMap<String, Value> args, String sha1, EvalContext context)
            throws EvalException {
        if (source == null) throw new EvalException();
        int width = source.getWidth();
        int height = source.getHeight();
        int[] p = new int[width * height];
        source.getPixels(p, 0, width, 0, 0, width, height);

        // three box blurs of radius r give about a gaussian of sigma sqrt(r(r+1)); r = radius / 2
        int r = Math.round(0.5f * getFloat("radius", args, 10f) * sx);
        // With the default radius 10 and sx = 0.5, r = round(2.5) = 3, so each box averages 7
        // pixels. A radius under 1 at full size rounds to r = 0, which skips the blur and returns
        // the pixels unchanged.
        if (r > 0) {
            int[] tmp = new int[p.length];
            for (int pass = 0; pass < 3; pass++) {
                // Each pass goes horizontal into tmp and then vertical back into p, so the result
                // ends up in p. The in and out arrays must differ, because later reads need pixels
                // that are still unblurred.
                boxBlur(p, tmp, width, height, r, true);
                boxBlur(tmp, p, width, height, r, false);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(p, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box blur of radius r along rows (horizontal) or columns, edges clamped.
     */
    static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int len = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = horizontal ? l * width : l;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // The first window spans −r..r, with indices clamped. Before pixel 0 the window holds
            // r + 1 copies of pixel 0, which matches the clamped removals below.
            for (int i = -r; i <= r; i++) {
                int c = in[base + Math.max(0, Math.min(len - 1, i)) * step];
                // Alpha uses the unsigned shift so the top bit cannot make it negative. The other
                // channels are masked to 8 bits.
                sa += c >>> 24; sr += (c >> 16) & 0xff; sg += (c >> 8) & 0xff; sb += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Each average is at most 255, so the four shifted fields do not overlap. The
                // division truncates: for example, 7 values summing to 20 give 2.
                out[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // The window slides for position i + 1: pixel i − r leaves and pixel i + r + 1
                // enters, each clamped to the line's ends.
                int cOut = in[base + Math.max(0, i - r) * step];
                int cIn = in[base + Math.min(len - 1, i + r + 1) * step];
                sa += (cIn >>> 24) - (cOut >>> 24);
                sr += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                sg += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                sb += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }
}
