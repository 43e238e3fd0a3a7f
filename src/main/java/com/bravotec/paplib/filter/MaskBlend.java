package com.bravotec.paplib.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravotec.paplib.engine.Task;

import java.util.HashMap;

/**
 * Mixes "source" (the effect) over "source2" (the image before it) by "source mask": where the
 * mask is white the source shows, where it is black source2 does (the mask's mean RGB is the
 * weight, the mask and source2 are stretched to the source's size). invert_area false swaps the
 * two, as the GL programs' blend() does.
 */
public class MaskBlend extends ImageTransform {
    public static final String TAG = MaskBlend.class.toString();

    /**
     * The u_BlendType the GL programs' blend() and getMaskedParameter() know: NORMAL mixes by the
     * mask (1), INTENSITY_BLEND scales the intensity by it (101); anything else blends nothing (0).
     */
    public static int blendTypeToInt(String blendType) {
        if ("NORMAL".equals(blendType)) return 1;
        if ("INTENSITY_BLEND".equals(blendType)) return 101;
        return 0;
    }

    @Override
    public String getName() {
        return "mask_blend";
    }

    @Override
    public Filter copy() {
        MaskBlend copy = new MaskBlend();
        copyChildren(copy);
        return copy;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float sx, float sy, HashMap<String, Value> args, String sha1, EvalContext context)
            throws EvalException {
        Bitmap source2 = getBitmap("source2", args, null);
        Bitmap mask = getBitmap("source mask", args, null);
        if (source == null || source2 == null) throw new EvalException();
        if (mask == null) return source;
        boolean invertArea = getBoolean("invert_area", args, false);

        int width = source.getWidth();
        int height = source.getHeight();
        int[] a = pixels(source, width, height);
        int[] b = pixels(source2, width, height);
        int[] m = pixels(mask, width, height);
        for (int i = 0; i < a.length; i++) {
            int mc = m[i];
            float k = (Color.red(mc) + Color.green(mc) + Color.blue(mc)) / (3f * 255f);
            if (!invertArea) k = 1f - k;
            a[i] = mix(b[i], a[i], k);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(a, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * The pixels of bitmap stretched to width x height.
     */
    static int[] pixels(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] p = new int[width * height];
        bitmap.getPixels(p, 0, width, 0, 0, width, height);
        return p;
    }

    static int mix(int c0, int c1, float k) {
        return Color.argb(
                Math.round(Color.alpha(c0) + (Color.alpha(c1) - Color.alpha(c0)) * k),
                Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * k),
                Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * k),
                Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * k));
    }
}
