/*
 * Reads both inputs as ARGB int arrays at the source's size, computes each output pixel from the
 * pair at the same index, and writes the results into a new ARGB_8888 bitmap. A missing input
 * throws EvalException. The mode name is matched case by case, so "add" falls through to the alpha
 * overlay. In the five named modes each output pixel keeps the source pixel's alpha, and only the
 * colour channels combine. sx and sy are not used.
 */
package com.bravotec.paplib.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravotec.paplib.engine.Task;

import java.util.HashMap;

/**
 * Combines "source" and "source2" (stretched to the source's size) channel by channel by
 * "blend_type": ADD, SUB (source minus source2), MUL / MULTIPLY, LIGHTEN, DARKEN; NORMAL (or any
 * other name) lays source2 over source by its alpha. Model combines area-of-effect masks with it.
 */
public class Blend extends ImageTransform {
    public static final String TAG = Blend.class.toString();

    @Override
    public String getName() {
        return "blend";
    }

    @Override
    public Filter copy() {
        Blend copy = new Blend();
        copyChildren(copy);
        return copy;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float sx, float sy, HashMap<String, Value> args, String sha1, EvalContext context)
            throws EvalException {
        Bitmap source2 = getBitmap("source2", args, null);
        if (source == null || source2 == null) throw new EvalException();
        // A missing blend_type means the alpha overlay.
        String type = getString("blend_type", args, "NORMAL");

        int width = source.getWidth();
        int height = source.getHeight();
        int[] a = MaskBlend.pixels(source, width, height);
        int[] b = MaskBlend.pixels(source2, width, height);
        for (int i = 0; i < a.length; i++) {
            int c1 = a[i];
            int c2 = b[i];
            switch (type) {
                case "ADD":
                    // Each channel is capped at 255. For example, red 200 + 100 = 300 becomes 255.
                    a[i] = Color.argb(Color.alpha(c1), Math.min(255, Color.red(c1) + Color.red(c2)),
                            Math.min(255, Color.green(c1) + Color.green(c2)), Math.min(255, Color.blue(c1) + Color.blue(c2)));
                    break;
                case "SUB":
                    // Each channel is floored at 0. For example, red 100 − 200 becomes 0, so SUB
                    // is not symmetric.
                    a[i] = Color.argb(Color.alpha(c1), Math.max(0, Color.red(c1) - Color.red(c2)),
                            Math.max(0, Color.green(c1) - Color.green(c2)), Math.max(0, Color.blue(c1) - Color.blue(c2)));
                    break;
                case "MUL":
                case "MULTIPLY":
                    // Integer product scaled back to 0–255. For example, 128 × 128 / 255 = 64, and
                    // any channel times 255 stays unchanged.
                    a[i] = Color.argb(Color.alpha(c1), Color.red(c1) * Color.red(c2) / 255,
                            Color.green(c1) * Color.green(c2) / 255, Color.blue(c1) * Color.blue(c2) / 255);
                    break;
                case "LIGHTEN":
                    a[i] = Color.argb(Color.alpha(c1), Math.max(Color.red(c1), Color.red(c2)),
                            Math.max(Color.green(c1), Color.green(c2)), Math.max(Color.blue(c1), Color.blue(c2)));
                    break;
                case "DARKEN":
                    a[i] = Color.argb(Color.alpha(c1), Math.min(Color.red(c1), Color.red(c2)),
                            Math.min(Color.green(c1), Color.green(c2)), Math.min(Color.blue(c1), Color.blue(c2)));
                    break;
                default:
                    // source2's colour is made opaque, and its own alpha becomes the mix weight.
                    // For example, alpha 128 gives a weight of 128 / 255 ≈ 0.5.
                    a[i] = MaskBlend.mix(c1, Color.argb(255, Color.red(c2), Color.green(c2), Color.blue(c2)), Color.alpha(c2) / 255f);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(a, 0, width, 0, 0, width, height);
        return result;
    }
}
