/*
 * Returns a RosaceGL filter from eval, built with Color.WHITE, then Color.BLACK, then 1f as fixed
 * arguments.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.generator.RosaceGL
import com.bravotec.util.Generator

internal object RosaceGenerator: Generator<Filter> {

    override fun eval(): Filter {
        return RosaceGL.create(Color.WHITE, Color.BLACK, 1f)
    }
}
