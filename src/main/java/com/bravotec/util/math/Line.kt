/*
 * Evaluates the line through a and b in two-point Lagrange form; requires a.x != b.x.
 */
package com.bravotec.util.math

import android.graphics.PointF

data class Line(val a: PointF, val b:PointF) : MathFun {
    override fun get(x: Float): Float  =
            a.y * (x-b.x)/(a.x-b.x) + b.y * (x-a.x)/(b.x-a.x)
}
