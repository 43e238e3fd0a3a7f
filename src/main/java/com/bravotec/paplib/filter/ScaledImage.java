/*
 * Rescales a source bitmap that may itself be a reduced preview. eval divides the bitmap's size by
 * the scale factors sx and sy to reason in full-size pixels. It then applies the factor or target
 * size back in preview pixels. getOutputSize works out the same sizes from pre-values for the full
 * image. Both paths go through getResolutionSize and getUpscaleFactor, so the two stay consistent.
 */
package com.bravotec.paplib.filter;

import android.graphics.Bitmap;

import com.bravotec.paplib.engine.Task;
import com.bravotec.util.Bitmaps;
import com.bravotec.util.Dimensions;

import java.util.HashMap;

/**
 * Rescales the source by "mode": RESOLUTION brings the longer side of the full-size image down to
 * "resolution" pixels (never up); MAX_ROUND_UPSCALE enlarges by the largest whole factor that stays
 * within the output pixel limit, pixels repeated (nearest neighbour), e.g. after a pixel sort run
 * at a lower resolution.
 */
public class ScaledImage extends ImageTransform {
    public static final String TAG = ScaledImage.class.toString();

    public static final String RESOLUTION = "RESOLUTION";
    public static final String MAX_ROUND_UPSCALE = "MAX_ROUND_UPSCALE";

    public static Filter createResolutionScaling(Filter source, int resolution) {
        ScaledImage f = new ScaledImage();
        f.setArg("source", source);
        f.setArg("mode", RESOLUTION);
        f.setArg("resolution", (float) resolution);
        return f;
    }

    public static Filter createMaxRoundUpscale(Filter source) {
        ScaledImage f = new ScaledImage();
        f.setArg("source", source);
        f.setArg("mode", MAX_ROUND_UPSCALE);
        return f;
    }

    @Override
    public String getName() {
        return "scaled_image";
    }

    @Override
    public Filter copy() {
        ScaledImage copy = new ScaledImage();
        copyChildren(copy);
        return copy;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float sx, float sy, HashMap<String, Value> args, String sha1, EvalContext context)
            throws EvalException {
        if (source == null) throw new EvalException();
        String mode = getString("mode", args, RESOLUTION);
        if (MAX_ROUND_UPSCALE.equals(mode)) {
            // The factor is chosen from the full-size dimensions but applied to the bitmap at
            // hand. A null context passes 0, which getUpscaleFactor reads as 1024*1024 pixels.
            int n = getUpscaleFactor(Math.round(source.getWidth() / sx), Math.round(source.getHeight() / sy),
                    context == null ? 0 : context.maxBitmapSize);
            // A factor of 1 returns the source bitmap object itself rather than a copy.
            if (n == 1) return source;
            return Bitmaps.resizeNearestNeighbor(source, n * source.getWidth(), n * source.getHeight());
        }
        Dimensions d = getResolutionSize(Math.round(source.getWidth() / sx), Math.round(source.getHeight() / sy),
                getFloat("resolution", args, 1000f));
        // Back to the bitmap's own scale. For example, a 4000x3000 image at resolution 1000 gives
        // 1000x750. With sx = sy = 0.25, a 1000x750 preview, that becomes 250x188.
        int w = Math.max(1, Math.round(d.width * sx));
        int h = Math.max(1, Math.round(d.height * sy));
        // If the target is no smaller on either side, the same source object is returned
        // unresized.
        if (w >= source.getWidth() && h >= source.getHeight()) return source;
        return Bitmaps.resize(source, w, h);
    }

    @Override
    public Dimensions getOutputSize(int width, int height, int maxPixelCount, HashMap<String, PreValue> args) {
        String mode = getPreValue(String.class, "mode", args, RESOLUTION);
        if (MAX_ROUND_UPSCALE.equals(mode)) {
            int n = getUpscaleFactor(width, height, maxPixelCount);
            return new Dimensions(n * width, n * height);
        }
        return getResolutionSize(width, height, getPreValue(Float.class, "resolution", args, 1000f));
    }

    protected static Dimensions getResolutionSize(int width, int height, float resolution) {
        // s is capped at 1, so images already within the resolution keep their size, and each side
        // stays at least 1. For example, 4000x3000 at 1000 gives s = 0.25.
        float s = Math.min(1f, resolution / Math.max(width, height));
        return new Dimensions(Math.max(1, Math.round(width * s)), Math.max(1, Math.round(height * s)));
    }

    protected static int getUpscaleFactor(int width, int height, int maxPixelCount) {
        int max = maxPixelCount > 0 ? maxPixelCount : 1024 * 1024;
        // This is the largest whole n with n*n*width*height within the limit. For example, 500x400
        // under 1048576 pixels gives sqrt(5.24) ≈ 2.29, so n = 2. Images already over the limit
        // get 1.
        return Math.max(1, (int) Math.floor(Math.sqrt((double) max / ((double) width * height))));
    }
}
