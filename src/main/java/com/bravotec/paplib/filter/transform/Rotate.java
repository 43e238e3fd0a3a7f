/*
 * Rotates the source about its origin, then shifts it so the rotated bounds start at 0,0, drawing
 * into a bitmap of exactly those bounds. eval and getOutputSize both work out that size through
 * getRotatedSize, so the size reported before evaluation matches the bitmap eval makes. A null
 * source fails with EvalException.
 */
package com.bravotec.paplib.filter.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.PreValue;
import com.bravotec.paplib.filter.Value;
import com.bravotec.util.Dimensions;

import java.util.HashMap;

/**
 * Rotates the source clockwise by "angle_in_degrees" (the editor's rotate buttons give multiples
 * of 90). The result is the rotated image's bounding box: a quarter turn swaps width and height.
 */
public class Rotate extends ImageTransform {
    public static final String TAG = Rotate.class.toString();

    @Override
    public String getName() {
        return "rotate";
    }

    @Override
    public Filter copy() {
        Rotate copy = new Rotate();
        copyChildren(copy);
        return copy;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float sx, float sy, HashMap<String, Value> args, String sha1, EvalContext context)
            throws EvalException {
        if (source == null) throw new EvalException();
        float angle = getFloat("angle_in_degrees", args, 0);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        // mapRect gives the axis-aligned box around the rotated rectangle, and translating by its
        // negative corner moves that box to the origin. For example, a 100x50 source at 90 degrees
        // maps to left -50, top 0, right 0, bottom 100, so the image shifts right by 50.
        matrix.mapRect(bounds);
        matrix.postTranslate(-bounds.left, -bounds.top);

        Dimensions d = getRotatedSize(source.getWidth(), source.getHeight(), angle);
        Bitmap result = Bitmap.createBitmap(d.width, d.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Quarter turns map pixels one to one; other angles are filtered.
        boolean quarter = angle % 90f == 0f;
        Paint paint = new Paint();
        // Filtering and anti-aliasing are off only for whole multiples of 90, which include -90
        // and 450. An angle of 45 turns both on.
        paint.setFilterBitmap(!quarter);
        paint.setAntiAlias(!quarter);
        canvas.drawBitmap(source, matrix, paint);
        return result;
    }

    @Override
    public Dimensions getOutputSize(int width, int height, int maxPixelCount, HashMap<String, PreValue> args) {
        // The angle is read before evaluation and defaults to 0, which keeps the input's size.
        return getRotatedSize(width, height, getPreValue(Float.class, "angle_in_degrees", args, 0f));
    }

    protected static Dimensions getRotatedSize(int width, int height, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        RectF bounds = new RectF(0, 0, width, height);
        matrix.mapRect(bounds);
        // Rounding gives whole pixels, and the floor of 1 keeps a zero-sized input drawable. For
        // example, a 100x50 source at 30 degrees has bounds of about 111.6 by 93.3, which gives
        // 112x93.
        return new Dimensions(Math.max(1, Math.round(bounds.width())), Math.max(1, Math.round(bounds.height())));
    }
}
