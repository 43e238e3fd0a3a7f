package com.bravotec.paplib.filter;

import android.graphics.Bitmap;

import com.bravotec.paplib.engine.Task;
import com.bravotec.util.Dimensions;

import java.util.HashMap;

/**
 * Crops the source to the rectangle x1..x2, y1..y2, all four given as fractions of the source's
 * width (see FragmentMain.crop). An empty rectangle (x2 <= x1 or y2 <= y1, as Model sets it up)
 * leaves the source uncropped.
 */
public class CroppedImage extends ImageTransform {
    public static final String TAG = CroppedImage.class.toString();

    @Override
    public String getName() {
        return "crop";
    }

    @Override
    public Filter copy() {
        CroppedImage copy = new CroppedImage();
        copyChildren(copy);
        return copy;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float sx, float sy, HashMap<String, Value> args, String sha1, EvalContext context)
            throws EvalException {
        if (source == null) throw new EvalException();
        int[] r = getCropRect(source.getWidth(), source.getHeight(),
                getFloat("x1", args, 0), getFloat("y1", args, 0), getFloat("x2", args, 0), getFloat("y2", args, 0));
        if (r == null) return source;
        return Bitmap.createBitmap(source, r[0], r[1], r[2] - r[0], r[3] - r[1]);
    }

    @Override
    public Dimensions getOutputSize(int width, int height, int maxPixelCount, HashMap<String, PreValue> args) {
        int[] r = getCropRect(width, height, getPreValue(Float.class, "x1", args, 0f), getPreValue(Float.class, "y1", args, 0f),
                getPreValue(Float.class, "x2", args, 0f), getPreValue(Float.class, "y2", args, 0f));
        if (r == null) return new Dimensions(width, height);
        return new Dimensions(r[2] - r[0], r[3] - r[1]);
    }

    /**
     * {left, top, right, bottom} in pixels inside width x height, or null for an empty crop.
     */
    protected static int[] getCropRect(int width, int height, float x1, float y1, float x2, float y2) {
        int l = Math.max(0, Math.min(width, Math.round(x1 * width)));
        int r = Math.max(0, Math.min(width, Math.round(x2 * width)));
        int t = Math.max(0, Math.min(height, Math.round(y1 * width)));
        int b = Math.max(0, Math.min(height, Math.round(y2 * width)));
        if (r <= l || b <= t) return null;
        return new int[]{l, t, r, b};
    }
}
