/*
 * Appends polygon and star outlines to a caller's Path around centre (cx, cy), with rot in
 * radians. Both shapes start at angle rot minus a quarter turn, which is straight up on a y-down
 * screen when rot is 0.
 */
package com.bravotec.util;

import android.graphics.Path;

public class Paths {

    public static void makeRegularPolygon(Path path, int N, float cx, float cy, float r, float rot) {
        double cAngle = rot - Math.PI / 2;
        path.moveTo((float) (cx + r * Math.cos(cAngle)), (float) (cy + r * Math.sin(cAngle)));
        for (int ii = 0; ii < N; ++ii) {
            cAngle += 2 * Math.PI / N;
            path.lineTo((float) (cx + r * Math.cos(cAngle)), (float) (cy + r * Math.sin(cAngle)));
        }
    }


    public static void makeStarPath(Path path, int N, float cx, float cy, float ri, float ro, float rot) {
        double cAngle = rot - Math.PI / 2;
        path.moveTo((float) (cx + ro * Math.cos(cAngle)), (float) (cy + ro * Math.sin(cAngle)));
        for (int ii = 0; ii < N; ++ii) {
            // Half-steps of PI/N alternate between inner and outer radius, so N=5 gives 10 edges
            // that end back at the first outer point.
            cAngle += Math.PI / N;
            path.lineTo((float) (cx + ri * Math.cos(cAngle)), (float) (cy + ri * Math.sin(cAngle)));
            cAngle += Math.PI / N;
            path.lineTo((float) (cx + ro * Math.cos(cAngle)), (float) (cy + ro * Math.sin(cAngle)));
        }
    }

}
