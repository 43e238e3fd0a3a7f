/*
 * Produces a SineWavesGL filter from eval, passing white, black and blue plus 30f, and keeps
 * nothing cached between calls.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.generator.SineWavesGL
import com.bravotec.util.Generator

internal object SineWavesGenerator: Generator<Filter> {

    override fun eval(): Filter {
        return SineWavesGL.create(Color.WHITE, Color.BLACK, Color.BLUE, 30f)
    }
}
