/*
 * Returns a LinearGradientGL filter from eval with black as the first argument and white as the
 * second; the third, Math.PI.toFloat() / 2f, evaluates to about 1.5708f.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.generator.LinearGradientGL
import com.bravotec.util.Generator

internal object VerticalGradientGLGenerator: Generator<Filter> {

    override fun eval(): Filter {
        return LinearGradientGL.create(Color.BLACK, Color.WHITE, Math.PI.toFloat() / 2f)
    }
}
