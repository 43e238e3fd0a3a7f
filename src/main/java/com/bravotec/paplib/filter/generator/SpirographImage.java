/*
 * Draws one closed curve in color2 over a background of color1. The curve is the sum of three
 * circular motions with radii 1, size1 and size2, turning at rates 1, lcm/count1 and lcm/count2.
 * eval fills the background, moves the canvas origin to the image centre less the offset, and
 * scales it. It then samples getPos over one full period and joins the samples with quadratic
 * segments into a single Path, which is stroked once.
 */
package com.bravotec.paplib.filter.generator;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;

import com.bravotec.paplib.engine.Task;
import com.bravotec.paplib.filter.EvalContext;
import com.bravotec.paplib.filter.EvalException;
import com.bravotec.paplib.filter.Filter;
import com.bravotec.paplib.filter.ImageGenerator;
import com.bravotec.paplib.filter.Value;
import com.bravotec.util.Log;
import com.bravotec.util.MathUtils;

import java.util.HashMap;

public class SpirographImage extends ImageGenerator {
    /**
     * Samples per unit of lcm. One full period takes 4 × lcm samples, which matches the factor 4
     * in getPos's step.
     */
    final int samplesPerPeriod = 4;

    private void getPos(PointF p, int i, int lcm, int count1, int count2, float size1, float size2) {
        // t advances by 2π/(4·lcm) per sample. With count1 3 and count2 12, lcm is 12 and the step
        // is 2π/48. The two smaller terms turn at 4 and 1 times the base rate, and all three
        // return to their start at t = 2π.
        float t = 6.2831855f * (float) i * (1.0f / (4 * lcm));
        p.x = (float) (Math.cos(t) + size1 * Math.cos((t * (float) lcm) / (float) count1) + size2 * Math.cos((t * (float) lcm) / (float) count2));
        p.y = (float) (Math.sin(t) + size1 * Math.sin((t * (float) lcm) / (float) count1) + size2 * Math.sin((t * (float) lcm) / (float) count2));
    }

    @Override
    public String getName() {
        return "spirograph";
    }

    @Override
    public Filter copy() {
        SpirographImage instance = new SpirographImage();
        copyChildren(instance);
        return instance;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Bitmap eval(Task task, int width, int height, float scale, float aspect, HashMap<String, Value> env,
                       String bindName, EvalContext evalContext) throws EvalException {
        long startTime = System.nanoTime();

        int color1 = getInt("color1", env, 0xff000000);
        int color2 = getInt("color2", env, 0xffffffff);
        float offset_x = getFloat("offset_x", env, 0) * width;
        float offset_y = getFloat("offset_y", env, 0) * width;
        // Scene units are scaled so the unit circle's radius is a third of the width: at width 900
        // and scale 1, cur_scale is 300.
        float cur_scale = getFloat("scale", env, 1) * width / 3;
        float size1 = getFloat("size1", env, 0.25f);
        float size2 = getFloat("size2", env, 0.15f);
        int count1 = getInt("count1", env, 3);
        int count2 = getInt("count2", env, 12);
        int lcm = MathUtils.getLCM(count1, count2);
        // The stroke width is in scene units and is multiplied by cur_scale when drawn. Intensity
        // 10 gives 0.01, which is 3 pixels when cur_scale is 300.
        float linewidth = getFloat("intensity", env, 10) * 0.001f;

        Bitmap bitmap = evalContext.getWritableBitmap(evalContext.preview ? lastPreviewSHA1 : lastEvaluatedSHA1, width, height);
        Canvas c = new Canvas(bitmap);

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(color1);
        // Filling the whole canvas first covers whatever the bitmap from getWritableBitmap already
        // holds, provided color1 is opaque.
        c.drawRect(0, 0, width, height, p);

        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(linewidth);
        p.setColor(color2);

        c.translate(width / 2.0f, height / 2.0f);
        c.translate(-offset_x, -offset_y);
        c.scale(cur_scale, cur_scale);

        int nSamples = samplesPerPeriod * lcm;
        PointF A = new PointF();
        PointF B = new PointF();
        // Sample -1 falls at the same point as sample 4·lcm - 1, the final end point, so the path
        // ends where it began.
        getPos(A, -1, lcm, count1, count2, size1, size2);
        Path path = new Path();
        path.moveTo(A.x, A.y);
        // The loop steps by two. Sample i is the control point and sample i + 1 the end point of
        // each quadratic segment, so 4·lcm samples give 2·lcm segments.
        for (int i = 0; i < nSamples; i += 2) {
            getPos(A, i + 0, lcm, count1, count2, size1, size2);
            getPos(B, i + 1, lcm, count1, count2, size1, size2);
            Log.d(TAG, "################## i= " + i + " p1 = " + A + " p2 = " + B);
            path.quadTo(A.x, A.y, B.x, B.y);
        }
        c.drawPath(path, p);

        long endTime = System.nanoTime();
        Log.d(TAG, "-------------- time: " + ((endTime - startTime) * 1e-6) + "ms");

        return bitmap;
    }
}
