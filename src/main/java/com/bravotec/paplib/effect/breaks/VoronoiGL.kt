/*
 * Builds a Voronoi break effect: a lambda creates the filter over the model's pre-filter with the
 * caller's mode, six UI parameters plus a "moveAndScale" control are exposed, and the initializer
 * binds eight model keys and wires window translation and scaling that share model_scale.
 */
package com.bravotec.paplib.effect.breaks

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.distort.VoronoiGL as VoronoiGLInt
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils.DISTORTION
import com.bravotec.paplib.ui.Parameters.Utils.INTENSITY
import com.bravotec.paplib.ui.Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils.PERTURBATION
import com.bravotec.paplib.ui.Parameters.Utils.PIXELATION
import com.bravotec.paplib.ui.Parameters.Utils.REGULARITY

/**
 * The filter is imported as VoronoiGLInt because it shares this class's simple name; the floats
 * after mode are its starting values.
 */
class VoronoiGL(model: Model, name: String, mode: String) : DynamicEffectType(
    name,
    { VoronoiGLInt.create(
        model.preFilter,
        mode,
        100.0f, // intensity
        10.0f, // distortion
        4.0f, // regularity
        0.0f, // rotation
        100.0f, // pixelation
        100.0f
    ) // perturbation
    },
    INTENSITY,
    DISTORTION,
    MODEL_ANGLE_NAMED_ANGLE,
    REGULARITY,
    PIXELATION,
    PERTURBATION,
    "moveAndScale"
) {
    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "distortion", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "perturbation", "this")
        applySetRefAction(model, "pixelation", "this")
        // Translation moves model_x and model_y and also takes model_scale, the same key the
        // scaling on the next line changes.
        add2xTranslation(DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
