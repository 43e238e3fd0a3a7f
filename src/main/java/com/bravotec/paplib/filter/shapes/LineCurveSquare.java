/*
 * Draws string-art onto a copy of the source image: four families of straight lines, each joining
 * evenly spaced points on two adjacent sides of a centred square, so that together they bend into
 * curves toward the corners. create stores default arguments, and eval reads them, places the
 * square through a canvas matrix and sizes the stroke, blur and square from the image height.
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

public class LineCurveSquare extends ImageTransform {
    public static Filter create(Filter source) {
        LineCurveSquare el = new LineCurveSquare();
        el.setArg("source", source);
        el.setArg("count", 45);
        el.setArg("glow", 0.0f);
        el.setArg("thickness", 20f);
        el.setArg("color1", 0xFF00FF00);

        el.setArg("model_x", 0.0f);
        el.setArg("model_y", 0.0f);
        el.setArg("model_scale", 1.0f);
        el.setArg("model_angle", 0.0f);

        return el;
    }

    @Override
    public String getName() {
        return "shape_line_curve_square";
    }

    @Override
    public Bitmap eval(Task task, Bitmap src, float progressionFactor, float loopFactor, HashMap<String, Value> env,
                          String forceEvalFilterKey, EvalContext evalContext) throws EvalException {
        float glow = getFloat("glow", env, 0.0f);
        float thickness = getFloat("thickness", env, 0.0f);
        int color1 = getInt("color1", env, 0xFFFFFFFF);
        int count = getInt("count", env, 15);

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
            // Each pre-call acts before the earlier ones, so a drawn point is rotated first, then
            // scaled, then shifted by model_x/model_y in units of half the image height
            // (unscaled), and last moved to the image centre; model_angle is taken in radians and
            // converted to degrees here.
            matrix.preTranslate(w / 2, h / 2);
            matrix.preTranslate(model_x * h / 2, model_y * h / 2);
            matrix.preScale(model_scale, model_scale);
            matrix.preRotate((float) (model_angle * 180.0f / Math.PI));
            canvas.setMatrix(matrix);
        }

        // Thickness 20 on a 1000-pixel-high image gives 20 * 1000 * 0.00005 = 1 pixel.
        paint.setStrokeWidth(thickness * refsize * 0.00005f);
        if (glow > 0) {
            paint.setMaskFilter(new BlurMaskFilter(glow * refsize * 0.00002f, BlurMaskFilter.Blur.NORMAL));
        }

        // After the increment each family draws count lines spaced size/count apart: the default
        // 45 becomes 46 lines, about 10.9 pixels apart on a 1000-pixel-high image.
        count++;
        // the square's side is half the image height
        float size = refsize / 2.0f;
        float h = size / count;
        // Top side to left side: at i = 0 the line is the left side itself, and later lines slide
        // right along the top and up along the left.
        for (int i = 0; i < count; i++) {
            canvas.drawLine(-size / 2 + i * h, -size / 2, -size / 2, size / 2 - i * h, paint);
        }
        // The next three families repeat this around the square (top to right, bottom to right,
        // bottom to left), with their i = 0 lines being the top, right and bottom sides.
        for (int i = 0; i < count; i++) {
            canvas.drawLine(-size / 2 + i * h, -size / 2, size / 2, -size / 2 + i * h, paint);
        }
        for (int i = 0; i < count; i++) {
            canvas.drawLine(size / 2 - i * h, size / 2, size / 2, -size / 2 + i * h, paint);
        }
        for (int i = 0; i < count; i++) {
            canvas.drawLine(size / 2 - i * h, size / 2, -size / 2, size / 2 - i * h, paint);
        }

        return bitmap;
    }

    @Override
    public Filter copy() {
        LineCurveSquare el = new LineCurveSquare();
        copyChildren(el);
        return el;
    }
}
