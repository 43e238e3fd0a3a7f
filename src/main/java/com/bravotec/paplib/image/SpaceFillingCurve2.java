/*
 * Draws a recursive turtle-style curve by walking a tree of PATTERN, ROTATE and FORWARD nodes down
 * to depth n. A shared state array holds the position, the heading in degrees and the base length.
 * PATTERN nodes expand into their actions until depth reaches zero, where they draw a single step.
 * ROTATE turns the heading, and FORWARD draws a step whose length stays fixed for the whole fill.
 * fill clears the bitmap to white, sets the start state and runs recurseFill. The two-bitmap
 * variant also sets each line's width from the brightness of a source image, and a callback runs
 * on every tenth visited node.
 */
package com.bravotec.paplib.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class SpaceFillingCurve2 {
    public float len;
    public float angDeg;
    public float scale;
    /**
     * Children of a PATTERN node, visited in order. A node may list itself, because depth n drops
     * by one at each level.
     */
    public SpaceFillingCurve2[] actions;
    public Initializer initializer = null;

    public static final int PATTERN = 0;
    public static final int ROTATE = 1;
    public static final int FORWARD = 2;

    public int type = PATTERN;

    public interface Initializer {
        /**
         * Returns the starting state {x, y, heading in degrees, base length}. fill reads the first
         * four entries, so the array needs at least four.
         */
        float[] initToFill(final RectF rect, final int recursion);
    }

    /**
     * len scales the step drawn at depth zero; scale multiplies the inherited base length when
     * this node is entered as a child.
     */
    public static SpaceFillingCurve2 pattern(final float len, final float scale) {
        SpaceFillingCurve2 sfc = new SpaceFillingCurve2();
        sfc.type = PATTERN;
        sfc.len = len;
        sfc.scale = scale;
        return sfc;
    }

    /**
     * scale stays 0, which has no effect because a ROTATE node ignores the length it is passed.
     */
    public static SpaceFillingCurve2 rotate(final float angDeg) {
        SpaceFillingCurve2 sfc = new SpaceFillingCurve2();
        sfc.type = ROTATE;
        sfc.angDeg = angDeg;
        return sfc;
    }

    /**
     * A scale of 1 passes the parent's base length through unchanged, which keeps stroke widths
     * the same in the source-driven fill.
     */
    public static SpaceFillingCurve2 forward(final float len) {
        SpaceFillingCurve2 sfc = new SpaceFillingCurve2();
        sfc.type = FORWARD;
        sfc.len = len;
        sfc.scale = 1;
        return sfc;
    }

    public static void fill(Bitmap bitmap, SpaceFillingCurve2 sfc, int n, Runnable update) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();

        Canvas canvas = new Canvas(bitmap);

        Paint fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), fillPaint);

        float[] variables;

        if (sfc.initializer != null) {
            variables = sfc.initializer.initToFill(
                    new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight()), n);
        } else {
            // x,y, rot, len
            variables = new float[]{w / 2, h / 2, 0, Math.max(w / 2, h / 2)};
        }

        float medLen = variables[3];
        // FORWARD steps use the base length shrunk by scale once per level. Base 200, scale 0.5
        // and n 3 give 25. This value is passed unchanged to every level.
        float forwardLen = medLen * (float) Math.pow(sfc.scale, n);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4f);
        // The one-element array lets every recursion level share and advance the same visit
        // counter.
        recurseFill(canvas, sfc, n, variables, medLen, forwardLen, paint, new int[1], update);
    }

    /**
     * Same as the single-bitmap fill, except that it draws onto dest and takes line widths from
     * the brightness of src.
     */
    public static void fill(Bitmap src, Bitmap dest, SpaceFillingCurve2 sfc, int n, Runnable update) {
        float w = dest.getWidth();
        float h = dest.getHeight();

        Canvas canvas = new Canvas(dest);

        Paint fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), fillPaint);

        float[] variables;

        if (sfc.initializer != null) {
            variables = sfc.initializer.initToFill(
                    new RectF(0f, 0f, dest.getWidth(), dest.getHeight()), n);
        } else {
            // x,y, rot, len
            variables = new float[]{w / 2, h / 2, 0, Math.max(w / 2, h / 2)};
        }

        float medLen = variables[3];
        float forwardLen = medLen * (float) Math.pow(sfc.scale, n);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(14f);
        recurseFill(src, canvas, sfc, n, variables, medLen, forwardLen, paint, new int[1], update);
    }

    /**
     * Visits one node and changes variables in place, so later siblings continue from where
     * earlier ones ended. Turns are never undone on return. Node types other than the three
     * constants are counted but do nothing. update must be non-null once ten nodes have been
     * visited.
     */
    public static void recurseFill(Bitmap src, Canvas canvas, SpaceFillingCurve2 sfc, int n, float[] variables,
                            float medLen, float forwardLen, Paint paint, int[] counter, Runnable update) {
        counter[0]++;

        if ((counter[0] % 10) == 0) {
            update.run();
        }

        switch (sfc.type) {
            case PATTERN:
                // At depth zero, draws one step of len * medLen along the heading. Canvas y grows
                // downward, so positive angles turn clockwise on screen.
                if (n == 0) {
                    float dx = (float) ((sfc.len * medLen) * Math.cos(variables[2] * Math.PI / 180));
                    float dy = (float) ((sfc.len * medLen) * Math.sin(variables[2] * Math.PI / 180));
                    float xx = variables[0] + dx;
                    float yy = variables[1] + dy;
                    // The end point, in dest coordinates, is clamped into src's bounds before
                    // sampling, so a curve that leaves the image reads the edge pixels.
                    int col = src.getPixel(
                            Math.min(src.getWidth() - 1, Math.max(0, (int) xx)),
                            Math.min(src.getHeight() - 1, Math.max(0, (int) yy)));
                    // Average brightness runs from 0 to 1 (765 = 3*255), and darker pixels give
                    // thicker lines. Black with medLen 10 gives width 6; white gives 0.
                    float bwSum = (Color.red(col) + Color.green(col) + Color.blue(col)) / 765f;
                    paint.setStrokeWidth(0.6f * medLen * (1.0f - bwSum));
                    canvas.drawLine(variables[0], variables[1], xx, yy, paint);
                    variables[0] = xx;
                    variables[1] = yy;

                } else {

                    // Each child gets depth n-1 and the base length multiplied by its own scale.
                    // actions must be set on every PATTERN node reached with n above zero.
                    for (SpaceFillingCurve2 fc : sfc.actions) {
                        recurseFill(src, canvas, fc, n - 1, variables, fc.scale * medLen, forwardLen, paint, counter, update);
                    }
                }
                break;
            case ROTATE:
                variables[2] += sfc.angDeg;
                break;
            case FORWARD:
                // The length comes from the fixed forwardLen, while the width below still follows
                // the current medLen.
                float dx = (float) ((sfc.len * forwardLen) * Math.cos(variables[2] * Math.PI / 180));
                float dy = (float) ((sfc.len * forwardLen) * Math.sin(variables[2] * Math.PI / 180));
                float xx = variables[0] + dx;
                float yy = variables[1] + dy;
                int col = src.getPixel(
                        Math.min(src.getWidth() - 1, Math.max(0, (int) xx)),
                        Math.min(src.getHeight() - 1, Math.max(0, (int) yy)));
                float bwSum = (Color.red(col) + Color.green(col) + Color.blue(col)) / 765f;
                paint.setStrokeWidth(0.6f * medLen * (1.0f - bwSum));
                canvas.drawLine(variables[0], variables[1], xx, yy, paint);
                variables[0] = xx;
                variables[1] = yy;
        }
    }

    /**
     * Same walk without a source image; every line uses the stroke width the caller set on paint.
     */
    public static void recurseFill(Canvas canvas, SpaceFillingCurve2 sfc, int n, float[] variables,
                                    float medLen, float forwardLen, Paint paint, int[] counter, Runnable update) {
        counter[0]++;

        if ((counter[0] % 10) == 0) {
            update.run();
        }

        switch (sfc.type) {
            case PATTERN:
                if (n == 0) {
                    float dx = (float) ((sfc.len * medLen) * Math.cos(variables[2] * Math.PI / 180));
                    float dy = (float) ((sfc.len * medLen) * Math.sin(variables[2] * Math.PI / 180));
                    float xx = dx + variables[0];
                    float yy = dy + variables[1];
                    canvas.drawLine(variables[0], variables[1], xx, yy, paint);
                    variables[0] = xx;
                    variables[1] = yy;

                } else {


                    for (SpaceFillingCurve2 fc : sfc.actions) {
                        recurseFill(canvas, fc, n - 1, variables, fc.scale * medLen, forwardLen, paint,
                                counter, update);
                    }
                }
                break;
            case ROTATE:
                variables[2] += sfc.angDeg;
                break;
            case FORWARD:
                float dx = (float) ((sfc.len * forwardLen) * Math.cos(variables[2] * Math.PI / 180));
                float dy = (float) ((sfc.len * forwardLen) * Math.sin(variables[2] * Math.PI / 180));
                float xx = dx + variables[0];
                float yy = dy + variables[1];
                canvas.drawLine(variables[0], variables[1], xx, yy, paint);
                variables[0] = xx;
                variables[1] = yy;
        }
    }

    /**
     * Numbers become ROTATE nodes turning that many degrees. Curve nodes are stored as given,
     * shared and not copied. Any other argument leaves its slot null. For example, setActions(a,
     * 90, a) puts a 90-degree turn between two visits of a.
     */
    public void setActions(final Object... params) {
        actions = new SpaceFillingCurve2[params.length];

        for (int i = 0; i < params.length; i++) {
            final Object param = params[i];

            if (param instanceof Number) {
                actions[i] = rotate(((Number) param).floatValue());
            } else if (param instanceof SpaceFillingCurve2) {
                actions[i] = (SpaceFillingCurve2) param;
            }
        }
    }

}
