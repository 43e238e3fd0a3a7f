/*
 * Defines the "Axial Iterated" effect, which wraps the fractal IteratedAxialSymmetryGL filter
 * built from model.preFilter. Its init calls applySetRefAction for seven keys. It then pairs a
 * translation and a scaling in each of two delegation modes: ScaleAndPanShape moves the model keys
 * and Window moves the texture keys. setPro is called last, after all delegations are registered.
 */
package com.bravotec.paplib.effect.fractal

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class IteratedAxialSymmetryGL(model: Model)
    : DynamicEffectType(
        "Axial Iterated",
        Generator<Filter> { com.bravotec.paplib.filter.fractal.IteratedAxialSymmetryGL.create(model.preFilter, 0f, Math.PI.toFloat()/4f) },
        Parameters.Utils_2.COUNT_1_100, Parameters.Utils_2.MODEL_ANGLE_NAMED_ANGLE, Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.THICKNESS, Parameters.Utils_2.COLOR1A, Parameters.Utils_2.PERSPECTIVE, Parameters.Utils_2.ASPECT_RATIO, "moveAndScale", "moveAndScaleShape") {
    init {
        applySetRefAction(model, "perspective", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "angle", "this")
        applySetRefAction(model, "phase", "this")
        // This call passes false and the next Window-mode call passes true, and the modes target
        // disjoint keys (model_* versus tex_*). Both pass view_angle, so the same angle reaches
        // both translations.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", false, "model_scale", "view_angle")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "tex_x", "tex_y", true, "tex_scale", "view_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("tex_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
