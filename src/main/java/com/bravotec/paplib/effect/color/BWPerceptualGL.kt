/*
 * Builds a black-and-white effect from RGBFilterDesaturationNoGammaGL over the model's pre-filter
 * and a Color.rgb value with unequal channels; only intensity is exposed and bound, and setPro is
 * called.
 */
package com.bravotec.paplib.effect.color

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.RGBFilterDesaturationNoGammaGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters.Utils.INTENSITY

class BWPerceptualGL(model: Model) : DynamicEffectType("Perceptual B&W", {
    RGBFilterDesaturationNoGammaGL.create(model.preFilter, 100f, Color.rgb(54, 182, 18))
}, INTENSITY) {
    init {
        applySetRefAction(model, "intensity", "this")
        setPro()
    }
}
