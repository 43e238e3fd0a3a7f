/*
 * Defines the "Pointer" effect on DynamicEffectType with a PointerGL filter and seven parameter
 * descriptors, then links seven model properties to this effect and binds translation and scaling
 * to ScaleAndPanShape under the "moveAndScaleShape" key.
 */
package com.bravotec.paplib.effect.shape

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.shapes.PointerGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.ScaleAndPanShape
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.GLOW
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.MODE_0_319
import com.bravotec.paplib.ui.Parameters.Utils_2.NUMBER_0_99
import com.bravotec.paplib.ui.Parameters.Utils_2.RADIUS
import com.bravotec.paplib.ui.Parameters.Utils_2.THICKNESS

/**
 * The factory is a lambda, so PointerGL.create reads model.preFilter only when the base invokes
 * it.
 */
class Pointer(model: Model) :
    DynamicEffectType(
        "Pointer",
        { PointerGL.create(model.preFilter) },
        MODE_0_319,
        NUMBER_0_99,
        RADIUS,
        THICKNESS,
        GLOW,
        COLOR1A,
        MODEL_ANGLE_NAMED_ANGLE,
        "moveAndScaleShape"
    ) {

    init {
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "glow", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")

        // Binds to ScaleAndPanShape with the fourth argument left at its default, as the locus
        // effects do, rather than to Window with false.
        add2xTranslation(ScaleAndPanShape, "model_x", "model_y")
        addScaling(ScaleAndPanShape, arrayOf("model_scale"), false)
        addChecked("moveAndScaleShape")

    }
}
