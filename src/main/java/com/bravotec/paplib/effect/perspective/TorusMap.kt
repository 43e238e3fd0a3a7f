/*
 * Defines a torus map effect whose generator builds a torus map filter from the current
 * model.preFilter with fixed start values. Its controls include blend, texture angle and a colour
 * option. Unlike the torus 3D effects, it has no preview override and no setPro call. It adds an
 * Offset gesture mode that moves and scales the tex arguments.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class TorusMap(model: Model) : DynamicEffectType(
    "Torus Map",
    Generator { com.bravotec.paplib.filter.perspective.TorusMap.create(model.preFilter, 0.0f, 1.5707964f, 2.0f) },
    Parameters.Utils_2.RADIUS, Parameters.Utils_2.BLEND, Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.TEX_ANGLE, Parameters.Utils_2.ASPECT_RATIO, Parameters.Utils_2.COLOR1A_PRO,
    "moveAndScale", "offset", "modelRotation"
) {
    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "blend", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "reflectivity", "this")
        applySetRefAction(model, "background", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "color", "this")
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        // Offset passes false where Window passes true, though each names its own scale argument,
        // tex_scale here and view_scale below.
        add2xTranslation(FragmentMain.DelegationMode.Offset, "tex_x", "tex_y", false, "tex_scale")
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf("tex_scale"), true)
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        // offset is among the three mode names passed to the constructor above.
        this.addChecked("offset")
    }

}
