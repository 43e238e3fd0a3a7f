/*
 * Draws a column of horizontal tick marks over a copy of the source image, centred on the image
 * and then moved by the model offset, scale and rotation. Tick spacing, length, stroke width and
 * glow all scale with the image height.
 */
package com.bravotec.paplib.filter.shapes;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageTransform;
import com.bravotec.paplib.filter.Value;

import java.util.HashMap;

public class RulerTicks extends ImageTransform {

    public static Filter create(Filter source) {
        RulerTicks el = new RulerTicks();
        el.setArg("source", source);
        el.setArg("glow", 30.0f);
        el.setArg("color1", 0xFF00FF00);

        el.setArg("model_x", 0.0f);
        el.setArg("model_y", 0.0f);
        el.setArg("model_scale", 1.0f);
        el.setArg("model_angle", 0.0f);

        return el;
    }

    @Override
    public String getName() {
        return "shape_ruler_ticks";
    }

    @Override
    public Bitmap eval(Task task, Bitmap src, float progressionFactor, float loopFactor, HashMap<String, Value> env,
                          String forceEvalFilterKey, EvalContext evalContext) throws EvalException {
        float glow = getFloat("glow", env, 0.0f);
        int color1 = getInt("color1", env, 0xFFFFFFFF);

        float model_x = getFloat("model_x", env, 0.0f);
        float model_y = getFloat("model_y", env, 0.0f);
        float model_scale = getFloat("model_scale", env, 1.0f);
        float model_angle = getFloat("model_angle", env, 0.0f);

        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(color1);
        paint.setAntiAlias(true);
        int height = src.getHeight();

        final int refsize = height;
        final Matrix matrix = new Matrix();
        {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            matrix.preTranslate(w / 2, h / 2);
            matrix.preTranslate(model_x * h / 2, model_y * h / 2);
            matrix.preScale(model_scale, model_scale);
            matrix.preRotate((float) (model_angle * 180.0f / Math.PI));
            canvas.setMatrix(matrix);
        }

        paint.setStrokeWidth(refsize * 0.001f);
        if (glow > 0) {
            // Glow 30 on a 1000-pixel-high image gives a blur radius of 30 * 1000 * 0.00002 = 0.6
            // pixels.
            paint.setMaskFilter(new BlurMaskFilter(glow * refsize * 0.00002f, BlurMaskFilter.Blur.NORMAL));
        }

        // h is half a short tick's length and delta the spacing: a 1000-pixel-high image gets
        // 25-pixel half-ticks every 10 pixels.
        float h = (float) refsize / 40;
        float delta = (float) refsize / 100;
        // Ticks span one image height centred on the origin; the 0.1 * delta slack keeps the last
        // tick at +refsize/2 despite float drift in y, giving 101 ticks.
        for (float y = -refsize / 2.0f; y <= refsize / 2.0f + delta * 0.1f; y += delta) {
            // every fifth tick is longer and thicker
            float factor = Math.round(y / delta) % 5 == 0 ? 1.5f : 1.0f;
            // Rounding y/delta gives the tick index from the centre, -50 at the top; Java's %
            // keeps the sign but any multiple of 5 still yields 0, so -50, -45 … 50 are long
            // ticks, 2.25 rather than 1.5 pixels thick at height 1000.
            paint.setStrokeWidth(refsize * 0.0015f * factor);
            canvas.drawLine(-h * factor, y, factor * h, y, paint);
        }

        return bitmap;
    }

    @Override
    public Filter copy() {
        RulerTicks el = new RulerTicks();
        copyChildren(el);
        return el;
    }
}
