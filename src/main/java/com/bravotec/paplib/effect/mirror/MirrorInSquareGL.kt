/*
 * Defines the Mirror in Square effect, set up like Mirror in Circle but with a filter created from
 * model.preFilter with 0f, 0.5f and 1f. It adds the ANGLE_PRO and BOX_ASPECT_RATIO descriptors and
 * ends with a setPro call.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils_2.ANGLE_PRO
import com.bravotec.paplib.ui.Parameters.Utils_2.BOX_ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE

class MirrorInSquareGL (model: Model) : DynamicEffectType("Mirror in Square", {
    com.bravotec.paplib.filter.mirror.MirrorInSquareGL.create(model.preFilter, 0f, 0.5f, 1f)
}, ANGLE_PRO, MODEL_ANGLE, BOX_ASPECT_RATIO, "moveAndScale", "moveAndScaleShape") {
    init {
        applySetRefAction(model, "phase", "this")
        // Besides phase, this effect registers shape_aspect_ratio, an argument that Mirror in
        // Circle does not register.
        applySetRefAction(model, "shape_aspect_ratio", "this")

        add2xTranslation(DelegationMode.ScaleAndPanShape, "model_x", "model_y", false)
		addScaling(DelegationMode.ScaleAndPanShape, "model_scale", false)
		add2xTranslation(DelegationMode.Window, "tex_x", "tex_y", true, "tex_scale")
		addScaling(DelegationMode.Window, "tex_scale", true)

        addChecked("moveAndScaleShape")
		setPro()
    }
}
