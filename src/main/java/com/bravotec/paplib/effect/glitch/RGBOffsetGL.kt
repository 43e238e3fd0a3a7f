/*
 * Defines the "RGB Offset" effect, whose lambda creates the color RGBOffsetGL filter from
 * model.preFilter with fixed starting values. The init block links the vignetting setting and
 * gives the red, green and blue channels each its own pan-and-scale binding.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class RGBOffsetGL (model: Model) : DynamicEffectType("RGB Offset", {
    /**
     * The filter is named by its full package because this class has the same simple name,
     * RGBOffsetGL.
     */
    com.bravotec.paplib.filter.color.RGBOffsetGL.create(model.preFilter, 0f, -0.015f, 0.01f, 1f, 0.01f, -0.01f, 1f, 0.01f,
        0.01f, 1f)
}, Utils.VIGNETTING, "moveAndScaleRed", "moveAndScaleGreen", "moveAndScaleBlue") {

    init {
        applySetRefAction(model, "vignetting", "this")

        // Separate key sets (x1/y1/scale1, x2/y2/scale2, x3/y3/scale3) keep each channel's gesture
        // state apart.
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanRed, "x1", "y1", "scale1", false, false)
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanGreen, "x2", "y2", "scale2", false, false)
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanBlue, "x3", "y3", "scale3", false, false)

        addChecked("moveAndScaleRed")
    }
}
