/*
 * Builds a RoundedRectangleGL filter in eval from black, white, Math.PI.toFloat() / 2f (about
 * 1.5708f), 2f, 50f and 50f.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.Generator

internal object RoundedRectangleGLGenerator: Generator<Filter> {

    override fun eval(): Filter {
        return com.bravotec.paplib.filter.generator.RoundedRectangleGL.create(Color.BLACK, Color.WHITE, Math.PI.toFloat() / 2f, 2f, 50f,50f)
    }
}
