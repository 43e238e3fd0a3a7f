/*
 * Stores a polyline as an array of point pairs, where entries 2i and 2i+1 are the start and end of
 * segment i. Each segment can be read back as endpoints or as an affine matrix that maps the unit
 * X segment onto it. The constructors chain consecutive points into segments, while explicit takes
 * the pairs exactly as supplied.
 */
package com.bravotec.paplib.image;

import android.graphics.Matrix;
import android.graphics.PointF;

public class SpaceFillingCurve {

    public PointF[] points;

    public SpaceFillingCurve() {

    }

    /**
     * Reads params as x,y pairs and links each point to the next. Six floats give three points and
     * segments (p0,p1),(p1,p2) in four slots. At least four floats are needed, and an odd trailing
     * float is ignored.
     */
    public SpaceFillingCurve(final float... params) {
        points = new PointF[(params.length / 2 - 1) * 2];

        for (int i = 0; i < points.length / 2; i++) {
            points[2 * i] = new PointF(params[2 * i], params[2 * i + 1]);
            points[2 * i + 1] = new PointF(params[2 * i + 2], params[2 * i + 3]);
        }
    }

    /**
     * Shares the given PointF objects instead of copying them. Three points give five slots, of
     * which four are filled. The last stays null, but getSegmentCount gives 5/2 = 2 and never
     * reaches it.
     */
    public SpaceFillingCurve(final PointF... params) {
        points = new PointF[2 * params.length - 1];

        for (int i = 0; i < params.length - 1; i++) {
            points[2 * i] = params[i];
            points[2 * i + 1] = params[i + 1];
        }
    }

    /**
     * Uses the caller's array itself, read as start,end pairs.
     */
    public static SpaceFillingCurve explicit(final PointF... points) {
        SpaceFillingCurve sfc = new SpaceFillingCurve();
        sfc.points = points;
        return sfc;
    }

    public int getSegmentCount() {
        return points.length / 2;
    }

    public void getSegment(final PointF p1, final PointF p2, final int segment) {
        p1.x = points[2*segment].x;
        p1.y = points[2*segment].y;
        p2.x = points[2*segment+1].x;
        p2.y = points[2*segment+1].y;
    }

    public void getSegment(final float[] p, final int segment) {
        p[0] = points[2*segment].x;
        p[1] = points[2*segment].y;
        p[2] = points[2*segment+1].x;
        p[3] = points[2*segment+1].y;
    }

    public void getTransform(final Matrix m, final int segment) {
        float[] v = new float[9];
        getTransform(m, v, segment);
    }

    /**
     * The row-major matrix [sx -sy x1; sy sx y1; 0 0 1] rotates and scales by the segment vector,
     * then moves to the segment's start. So (0,0) maps to the start and (1,0) to the end. For
     * (1,2)-(4,6): sx=3, sy=4, and (1,0) lands on (4,6) at scale 5. v is scratch space and must
     * hold nine floats.
     */
    public void getTransform(final Matrix m, final float[] v, final int segment) {
        float x1 = points[2*segment].x;
        float y1 = points[2*segment].y;
        float x2 = points[2*segment+1].x;
        float y2 = points[2*segment+1].y;

        float sx = x2 - x1;  // Rotational part
        float sy = y2 - y1;  // Rotational part

        v[0] = sx;
        v[1] = -sy;
        v[2] = x1;
        v[3] = sy;
        v[4] = sx;
        v[5] = y1;
        v[6] = 0;
        v[7] = 0;
        v[8] = 1;

        m.setValues(v);
    }

}
