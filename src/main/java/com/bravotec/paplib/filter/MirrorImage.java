package com.bravotec.paplib.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bravotec.paplib.engine.Task;
import com.bravotec.util.Dimensions;

import java.util.HashMap;

/**
 * Two-part mirror: the output is split in two halves, side by side when "orientation" is true
 * (horizontal), one above the other otherwise. Each half shows the source, scaled by "scale" about
 * the centre and moved by offset_x, offset_y (fractions of the width), flipped about the output's
 * centre by flip_x1 / flip_y1 (first half) or flip_x2 / flip_y2 (second half). By default the
 * second half is flipped across the split, so it mirrors the first. "aspect_ratio" stretches the
 * output's width.
 */
public class MirrorImage extends ImageTransform {
    public static final String TAG = MirrorImage.class.toString();

    @Override
    public String getName() {
        return "mirror";
    }

    @Override
    public Filter copy() {
        MirrorImage copy = new MirrorImage();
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
        boolean horizontal = getBoolean("orientation", args, true);
        Dimensions d = getMirrorSize(source.getWidth(), source.getHeight(), getFloat("aspect_ratio", args, 1f));
        int width = d.width;
        int height = d.height;
        float scale = getFloat("scale", args, 1f);
        float offsetX = width * getFloat("offset_x", args, 0f);
        float offsetY = width * getFloat("offset_y", args, 0f);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        for (int half = 0; half < 2; half++) {
            boolean flipX = half == 0 ? getBoolean("flip_x1", args, false) : getBoolean("flip_x2", args, horizontal);
            boolean flipY = half == 0 ? getBoolean("flip_y1", args, false) : getBoolean("flip_y2", args, !horizontal);

            Matrix matrix = new Matrix();
            // the source's centre on the output's, scaled to cover it, then moved and scaled
            float cover = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
            matrix.postTranslate(-source.getWidth() / 2f, -source.getHeight() / 2f);
            matrix.postScale(cover * scale, cover * scale);
            matrix.postTranslate(width / 2f + offsetX, height / 2f + offsetY);
            matrix.postScale(flipX ? -1 : 1, flipY ? -1 : 1, width / 2f, height / 2f);

            canvas.save();
            if (horizontal) {
                canvas.clipRect(half == 0 ? 0 : width / 2f, 0, half == 0 ? width / 2f : width, height);
            } else {
                canvas.clipRect(0, half == 0 ? 0 : height / 2f, width, half == 0 ? height / 2f : height);
            }
            canvas.drawBitmap(source, matrix, paint);
            canvas.restore();
        }
        return result;
    }

    @Override
    public Dimensions getOutputSize(int width, int height, int maxPixelCount, HashMap<String, PreValue> args) {
        return getMirrorSize(width, height, getPreValue(Float.class, "aspect_ratio", args, 1f));
    }

    protected static Dimensions getMirrorSize(int width, int height, float aspectRatio) {
        return new Dimensions(Math.max(1, Math.round(width * aspectRatio)), height);
    }
}
