/*
 * Evaluates the cubic through four points in Lagrange form. Each term is one point's y times a
 * factor that equals 1 at that point's x and 0 at the other three x values.
 */
package com.bravotec.util.math

import android.graphics.PointF

data class Cubic(val a:PointF, val b:PointF, val c:PointF, val d:PointF) : MathFun {
    override operator fun get(x: Float): Float {
        return a.y * (x - b.x)*(x - c.x)*(x - d.x) / ((a.x - b.x)*(a.x - c.x)*(a.x - d.x)) +
            b.y * (x - a.x)*(x - c.x)*(x - d.x) / ((b.x - a.x)*(b.x - c.x)*(b.x - d.x)) +
            c.y * (x - a.x)*(x - b.x)*(x - d.x) / ((c.x - a.x)*(c.x - b.x)*(c.x - d.x)) +
            d.y * (x - a.x)*(x - b.x)*(x - c.x) / ((d.x - a.x)*(d.x - b.x)*(d.x - c.x))
    }
}
