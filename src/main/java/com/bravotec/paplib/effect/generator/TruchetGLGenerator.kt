/*
 * Creates a TruchetGL filter in eval from white, black, the float 10f and the integers 3 and 9.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.filter.Filter
import com.bravotec.util.Generator

internal object TruchetGLGenerator: Generator<Filter> {

    override fun eval(): Filter {
        return com.bravotec.paplib.filter.generator.TruchetGL.create(Color.WHITE, Color.BLACK, 10f, 3,9)
    }
}
