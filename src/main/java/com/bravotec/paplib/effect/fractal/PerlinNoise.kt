/*
 * Defines the Perlin effect type. Its filter is built from a new NoiseImage rather than from
 * model.preFilter, wrapped by PerlinifyBorderAware with 6. Only count and blend are bound, and no
 * delegation modes are mapped.
 */
package com.bravotec.paplib.effect.fractal

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.fractal.PerlinifyBorderAware
import com.bravotec.paplib.filter.generator.NoiseImage
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters.Utils

class PerlinNoise(model: Model) : DynamicEffectType(
"Perlin",
{
    val base = NoiseImage()
    /**
     * Width and height share this one value, so the noise image is square.
     */
    val size = 500
    base.setArg("width", Constant(size))
    base.setArg("height", Constant(size))
    PerlinifyBorderAware.create(base as Filter, 6)
},
Utils.COUNT_1_10, Utils.BLEND) {
    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "blend", "this")
    }
}
