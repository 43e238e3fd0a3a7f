/*
 * Builds a VoronoiNoiseGL filter in eval from white, black, the float 10f and the integer 1.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.Generator

internal object VoronoiNoiseGLGenerator: Generator<Filter> {

    override fun eval(): Filter {
        return com.bravotec.paplib.filter.generator.VoronoiNoiseGL.create(Color.WHITE, Color.BLACK, 10f, 1)
    }
}
