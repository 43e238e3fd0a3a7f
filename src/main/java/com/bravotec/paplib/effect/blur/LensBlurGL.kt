/*
 * Sets up a lens blur effect around a single filter over the model's pre-filter, with an
 * elliptical on-screen manipulator for its shape. The manipulator's start and stop are tied to the
 * effect's apply and cancel actions. Every parameter key below targets "this", since the generator
 * registers no other refs.
 */
package com.bravotec.paplib.effect.blur

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.EllipticalManipulator
import com.bravotec.util.Generator

class LensBlurGL (model: Model, fragment: FragmentMain) : DynamicEffectType("Lens Blur", Generator {
    // the filter class shares this effect's simple name, so it is referenced by its full name
    com.bravotec.paplib.filter.blur.LensBlurGL.create(model.preFilter, 50f, 0.8f)
}, Parameters.Utils.BLUR_RADIUS, Parameters.Utils.HARDNESS, Parameters.Utils.SUB_ASPECT_RATIO, Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE, "moveAndScaleShape") {

    init {
        // The position and scale keys here are the same ones given to add2xTranslationAndScaling
        // below, and the manipulator also takes the angle and aspect-ratio keys.
        val manipulator = EllipticalManipulator(fragment.objectLayerView2, this, "this", "model_x", "model_y",
                "model_scale", "model_angle", "sub_aspect_ratio")
        // The manipulator is started only through this apply action and stopped through the cancel
        // action.
        applyAction(Runnable { manipulator.start() })
        cancelAction(Runnable { manipulator.stop() })
        pictureReferential = PictureReferential.HEIGHT2

        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "sub_aspect_ratio", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "hardness", "this")
        applySetRefAction(model, "vignetting", "this")
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x",
                "model_y", "model_scale", false, false)
        addChecked("moveAndScaleShape")
    }
}
