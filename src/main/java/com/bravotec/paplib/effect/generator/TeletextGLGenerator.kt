/*
 * Hands back a TeletextGL filter from eval, passing only 100f; every eval call runs create again.
 */
package com.bravotec.paplib.effect.generator

import com.bravotec.paplib.filter.Filter
import com.bravotec.util.Generator

internal object TeletextGLGenerator: Generator<Filter> {

    override fun eval(): Filter {
        return com.bravotec.paplib.filter.generator.TeletextGL.create(100f)
    }

}
