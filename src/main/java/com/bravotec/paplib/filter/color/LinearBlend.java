/*
 * Blends two bitmaps on the CPU, pixel by pixel. eval loads both into int arrays, combines each
 * colour channel through channel, and writes the result into a new ARGB_8888 bitmap. The source
 * sets the output size and every output alpha; source2 only contributes colour. Neither input
 * bitmap is written to.
 */
package com.bravotec.paplib.filter.color;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.Value;

import java.util.HashMap;

/**
 * Linear weighted blend of two sources, the CPU form of LinearBlendGL: blend1 * source + blend2 *
 * source2 on RGB, clamped, with the source's alpha (source2 is stretched to the source's size).
 */
public class LinearBlend extends ImageTransform {
    public static final String TAG = LinearBlend.class.toString();

    @Override
    public String getName() {
        return "linear_blend";
    }

    @Override
    public Filter copy() {
        LinearBlend copy = new LinearBlend();
        copyChildren(copy);
        return copy;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float sx, float sy, HashMap<String, Value> args, String sha1, EvalContext context)
            throws EvalException {
        Bitmap source2 = getBitmap("source2", args, null);
        // Both inputs are required: if either is missing, the evaluation fails rather than passing
        // the other one through.
        if (source == null || source2 == null) throw new EvalException();
        // The defaults, blend1 1 and blend2 0, reproduce the source's colours.
        float k1 = getFloat("blend1", args, 1f);
        float k2 = getFloat("blend2", args, 0f);
        int width = source.getWidth();
        int height = source.getHeight();
        if (source2.getWidth() != width || source2.getHeight() != height) {
            // Resized with filtering so that index i addresses the same pixel in both arrays.
            source2 = Bitmap.createScaledBitmap(source2, width, height, true);
        }
        int[] a = new int[width * height];
        int[] b = new int[width * height];
        source.getPixels(a, 0, width, 0, 0, width, height);
        source2.getPixels(b, 0, width, 0, 0, width, height);
        for (int i = 0; i < a.length; i++) {
            // Array a is overwritten in place and then becomes the result's pixels.
            a[i] = Color.argb(Color.alpha(a[i]), channel(Color.red(a[i]), Color.red(b[i]), k1, k2),
                    channel(Color.green(a[i]), Color.green(b[i]), k1, k2), channel(Color.blue(a[i]), Color.blue(b[i]), k1, k2));
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(a, 0, width, 0, 0, width, height);
        return result;
    }

    private static int channel(int a, int b, float k1, float k2) {
        // Rounds, then clamps to 0..255. Channel values 200 and 100 with weights 0.5 and 0.5 give
        // 150; with weights 1 and 1 they give 300, clamped to 255. A negative weight can drive the
        // result down to 0.
        return Math.max(0, Math.min(255, Math.round(k1 * a + k2 * b)));
    }
}
