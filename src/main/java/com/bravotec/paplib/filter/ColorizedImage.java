/*
 * Reads the "color" argument, builds a ColorMatrix that scales red, green and blue by that
 * colour's channels, and draws the source through it onto a new bitmap of the same size.
 */
package com.bravotec.paplib.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bravotec.paplib.engine.Task;

import java.util.HashMap;

/**
 * Tints the source by "color": each RGB channel is multiplied by the colour's channel (opaque
 * white, Model's default, leaves the image unchanged).
 */
public class ColorizedImage extends ImageTransform {
    public static final String TAG = ColorizedImage.class.toString();

    @Override
    public String getName() {
        return "colorize";
    }

    @Override
    public Filter copy() {
        ColorizedImage copy = new ColorizedImage();
        copyChildren(copy);
        return copy;
    }

    @Override
    public Bitmap eval(Task task, Bitmap source, float sx, float sy, HashMap<String, Value> args, String sha1, EvalContext context)
            throws EvalException {
        if (source == null) throw new EvalException();
        int color = getInt("color", args, Color.WHITE);
        ColorMatrix cm = new ColorMatrix();
        // Only the colour's RGB channels are read, and alpha keeps a scale of 1. Example: a grey
        // of 128 gives a factor of 128/255 ≈ 0.502, so a channel of 200 becomes about 100.
        cm.setScale(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);

        // Drawing into a new ARGB_8888 bitmap leaves the source bitmap unchanged.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
