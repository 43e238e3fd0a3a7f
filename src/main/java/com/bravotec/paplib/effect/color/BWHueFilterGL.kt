/*
 * Builds a hue-filtered black-and-white effect through RGBFilterDesaturationGL.createWithHue,
 * passing 100 and 180 as starting values, with intensity and hue sliders and both keys bound to
 * this effect.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.RGBFilterDesaturationGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters.Utils.HUE
import com.bravotec.paplib.ui.Parameters.Utils.INTENSITY

class BWHueFilterGL(model: Model) : DynamicEffectType("Hue filtered B&W", {
    RGBFilterDesaturationGL.createWithHue(model.preFilter, 100f, 180f)
}, INTENSITY, HUE) {
    init {
        applySetRefAction(model, "hue", "this")
        applySetRefAction(model, "intensity", "this")
    }
}
