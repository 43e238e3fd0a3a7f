/*
 * Defines the Mirror in Circle effect, whose filter is created from model.preFilter with 0f and
 * 0.5f. The mapping is the reverse of the kaleidoscope types: shape mode moves and scales the
 * model position with the flag false, and Window mode moves and scales the tex position with the
 * flag true.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE

class MirrorInCircleGL (model: Model) : DynamicEffectType("Mirror in Circle", {
    com.bravotec.paplib.filter.mirror.MirrorInCircleGL.create(model.preFilter, 0f, 0.5f)
}, MODEL_ANGLE_NAMED_ANGLE, "moveAndScale", "moveAndScaleShape") {
    init {
        applySetRefAction(model, "phase", "this")

        add2xTranslation(DelegationMode.ScaleAndPanShape, "model_x", "model_y", false)
		addScaling(DelegationMode.ScaleAndPanShape, "model_scale", false)
		add2xTranslation(DelegationMode.Window, "tex_x", "tex_y", true, "tex_scale")
		addScaling(DelegationMode.Window, "tex_scale", true)

        addChecked("moveAndScaleShape")
    }
}
