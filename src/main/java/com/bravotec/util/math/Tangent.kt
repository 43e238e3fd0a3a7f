package com.bravotec.util.math

/**
 * The line a + b * x: a is the intercept, b the slope.
 */
data class Tangent(val a: Float, val b: Float)
