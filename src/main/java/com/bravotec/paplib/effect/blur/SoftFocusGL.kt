/*
 * Creates a soft focus effect. The generator blurs the model's pre-filter, and a vignette blend
 * combines the pre-filter with that blurred copy. The blend is the returned root and exposes the
 * blur stage under the ref "blur". A circular manipulator for position and scale is started on
 * apply and stopped on cancel.
 */
package com.bravotec.paplib.effect.blur

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3
import com.bravotec.paplib.filter.color.VignetteBlendGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.CircularManipulator
import com.bravotec.util.Generator

class SoftFocusGL (model: Model, fragment: FragmentMain) : DynamicEffectType("Soft focus", Generator {
    val blur = GaussianBlurTwoPass3.create(model.preFilter, 10f)
    val vignette = VignetteBlendGL.create(model.preFilter, blur, 50f, 100f, 30f, 0.8f)
    vignette.addRef("blur", blur)
    vignette
}, Parameters.Utils.INTENSITY, Parameters.Utils.BLUR_RADIUS, Parameters.Utils.VIGNETTING, Parameters.Utils.HARDNESS, "moveAndScaleShape") {

    init {
        // Takes only position and scale keys, the same ones passed to add2xTranslationAndScaling
        // below.
        val manipulator = CircularManipulator(fragment.objectLayerView2, this, "this", "model_x", "model_y",
                "model_scale")
        applyAction(Runnable { manipulator.start() })
        cancelAction(Runnable { manipulator.stop() })
        pictureReferential = PictureReferential.HEIGHT2

        // Only the radius goes to the inner blur stage, and the other keys target the vignette
        // blend as "this".
        applySetRefAction(model, "radius", "blur")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "hardness", "this")
        applySetRefAction(model, "vignetting", "this")
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y",
                "model_scale", false, false)
        addChecked("moveAndScaleShape")
    }
}
