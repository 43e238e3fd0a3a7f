package com.bravotec.util.math

/**
 * Fixed blend of two functions: f1 weighs 1 - k and f2 weighs k.
 */
class MixK(val f1: MathFun, val f2: MathFun, val k: Float) : MathFun {
    override fun get(x: Float): Float {
        return (1 - k) * f1[x] + k * f2[x]
    }
}
