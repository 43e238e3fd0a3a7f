/*
 * Builds a color-filtered black-and-white effect with RGBFilterDesaturationGL, starting from
 * Color.RED, exposing intensity and COLOR1A sliders and binding the color and intensity keys to
 * this effect.
 */
package com.bravotec.paplib.effect.color

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.RGBFilterDesaturationGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters.Utils.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils.INTENSITY

class BWRGBFilterGL(model: Model) : DynamicEffectType(
    "Color filtered B&W",
    { RGBFilterDesaturationGL.create(model.preFilter, 100f, Color.RED) }, INTENSITY, COLOR1A) {
    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "intensity", "this")
    }
}
