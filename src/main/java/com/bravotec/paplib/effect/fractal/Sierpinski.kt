/*
 * Defines the Sierpinski effect type. The lambda builds a displacement filter for the SIERPINSKI
 * shape over model.preFilter and sets view_angle on it, and init binds model values and maps two
 * delegation modes. Compared with KIFS the keys are swapped: Window moves model_x, model_y and
 * model_scale without the true flag, while ScaleAndPanShape moves view_x, view_y, view_scale and
 * view_angle.
 */
package com.bravotec.paplib.effect.fractal

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.shapes.Shapes
import com.bravotec.paplib.filter.shapes.ShapesGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils

class Sierpinski(model: Model) : DynamicEffectType(
"Sierpinski",
{
    val f1 = ShapesGL.createDisplacement(model.preFilter, Shapes.SIERPINSKI.toString(), 1.33f, 0f, 0f)
    /**
     * The value is π (3.1415927), a half turn.
     */
    f1.setArg("view_angle", 3.1415927f)
    f1
},
Utils.DAMPENING_RELATIVE, Utils.COUNT_1_10,
Utils.MODEL_ANGLE_NAMED_ANGLE, Utils.VIEW_ANGLE,
"moveAndScale", "moveAndScaleShape") {
    init {
        // Model
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "dampening", "this")
        applySetRefAction(model, "count", "this")

        // Window view
        add2xTranslation(DelegationMode.Window, "model_x", "model_y", false)
        addScaling(DelegationMode.Window, arrayOf("model_scale"), false)

        // Shape view
        add2xTranslation(DelegationMode.ScaleAndPanShape, "view_x", "view_y", true, "view_scale", "view_angle")
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("view_scale"), true)

        addChecked("moveAndScale")
    }
}
