/*
 * Same filter as the perceptual variant but with all three channels of the Color.rgb value equal
 * at 127; only intensity is exposed and bound, and setPro is not called.
 */
package com.bravotec.paplib.effect.color

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.RGBFilterDesaturationNoGammaGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters.Utils.INTENSITY

class BWRGBAverageGL(model: Model) : DynamicEffectType("RGB Average B&W", {
    RGBFilterDesaturationNoGammaGL.create(model.preFilter, 100f, Color.rgb(127, 127, 127))
}, INTENSITY) {
    init {
        applySetRefAction(model, "intensity", "this")
    }
}
