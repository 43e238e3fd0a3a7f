package com.bravotec.paplib.filter

import android.graphics.Color

/**
 * Whether the locus selectors and shaders offer the Blend (7) and Scanlines (8) locus modes.
 */
const val LOCUS8MODES = true

/**
 * An ARGB colour as the (r, g, b, a) components in [0, 1] a vec4 uniform takes.
 */
fun colorToFloat4(color: Int): FloatArray {
    return floatArrayOf(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)
}

@JvmName("intColorToFloat4")
fun Int.colorToFloat4(): FloatArray = colorToFloat4(this)
