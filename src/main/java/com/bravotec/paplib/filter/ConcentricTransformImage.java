package com.bravotec.paplib.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.bravotec.paplib.engine.Task;

import java.util.HashMap;

/**
 * Concentric copies of the source: "count" nested shapes ("type", as CutoutMirrorImage's shapes)
 * centred at x, y (fractions of the width, plus offset_x, offset_y), the outermost of half-extent
 * "size" times the smaller side, each next one smaller by that ratio. Each shape shows the source
 * zoomed by a further (1 + scale) about the shapes' centre and casts a shadow ("shadow") on the
 * one below.
 */
public class ConcentricTransformImage extends ImageTransform {
    public static final String TAG = ConcentricTransformImage.class.toString();

    @Override
    public String getName() {
        return "concentric_transform";
    }

    @Override
    public Filter copy() {
        ConcentricTransformImage copy = new ConcentricTransformImage();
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
        String type = getString("type", args, CutoutMirrorImage.DIAMOND);
        float cx = width / 2f + width * (getFloat("x", args, 0f) + getFloat("offset_x", args, 0f));
        float cy = height / 2f + width * (getFloat("y", args, 0f) + getFloat("offset_y", args, 0f));
        float scale = getFloat("scale", args, 0.3f);
        float shadow = getFloat("shadow", args, 0f);
        float size = Math.max(0.01f, Math.min(0.99f, getFloat("size", args, 0.3f)));
        int count = getInt("count", args, 8);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(source, 0, 0, paint);

        float extent = Math.max(width, height);
        float zoom = 1f;
        for (int i = 0; i < count; i++) {
            extent *= (i == 0 ? size * Math.min(width, height) / Math.max(width, height) : size);
            zoom *= 1f + scale;
            if (extent < 1f) break;
            Path path = CutoutMirrorImage.makePath(cx, cy, extent, type);
            if (shadow != 0f) {
                Paint shadowPaint = new Paint();
                shadowPaint.setAntiAlias(true);
                shadowPaint.setShadowLayer(shadow / 100f * extent, 0, 0, Color.BLACK);
                canvas.drawPath(path, shadowPaint);
            }
            Matrix matrix = new Matrix();
            matrix.postScale(zoom, zoom, cx, cy);
            canvas.save();
            canvas.clipPath(path);
            canvas.drawBitmap(source, matrix, paint);
            canvas.restore();
        }
        return result;
    }
}
