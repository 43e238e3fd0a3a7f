/*
 * Blends f1 into f2 linearly, fully f1 at x1 and fully f2 at x2.
 */
package com.bravotec.util.math

class Mix(val f1: MathFun, val f2: MathFun, val x1: Float, val x2: Float) : MathFun {
    override fun get(x: Float): Float {
        return ((x-x1)/(x2-x1)) * f2.get(x) + ((x-x2)/(x1-x2)) * f1.get(x)

    }
}
