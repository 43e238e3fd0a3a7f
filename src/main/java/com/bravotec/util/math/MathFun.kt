package com.bravotec.util.math

/**
 * A real function of one variable, called as f[x].
 */
interface MathFun {
    operator fun get(x: Float): Float
}
