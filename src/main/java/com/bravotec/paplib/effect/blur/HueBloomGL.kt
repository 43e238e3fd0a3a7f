/*
 * Builds a colored bloom effect from a three-stage chain. A per-hue brightness pass runs over the
 * model's pre-filter, a Gaussian blur runs on that result, and a bloom blend puts the blur back
 * over the pre-filter. The blend is the returned root, and its refs let the parameters below reach
 * the inner stages.
 */
package com.bravotec.paplib.effect.blur

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3
import com.bravotec.paplib.filter.color.BloomBlendGL
import com.bravotec.paplib.filter.color.PerHueBrightnessGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class HueBloomGL (model: Model) : DynamicEffectType("Colored Bloom", Generator {
    val brightness = PerHueBrightnessGL.create(model.preFilter, 0f, 0f, -100f, 20f, 30f)
    val blur = GaussianBlurTwoPass3.create(brightness, 10f)
    val bloom = BloomBlendGL.create(model.preFilter, blur, 60f)
    /**
     * "blur" and "darken" registered here are the targets named by the applySetRefAction calls
     * below, and "this" is the bloom blend returned at the end.
     */
    bloom.addRef("blur", blur)
    bloom.addRef("darken", brightness)
    bloom
}, Parameters.Utils.HUE, Parameters.Utils.INTENSITY, Parameters.Utils.BLUR_RADIUS, Parameters.Utils.NORMALIZE, Parameters.Utils.TOLERANCE, Parameters.Utils.GAMMA, "moveAndScaleShape") {

    init {
        applySetRefAction(model, "hue", "darken")
        applySetRefAction(model, "radius", "blur")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "normalize", "this")
        applySetRefAction(model, "tolerance", "darken")
        applySetRefAction(model, "gamma", "this")
        // The shape's position and size use the "x", "y" and "size" keys with scale-and-pan
        // delegation.
        addTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "x", "y", "size", false, false)
        addChecked("moveAndScaleShape")
        setPro()
    }
}
