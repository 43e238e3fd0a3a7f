/*
 * Defines the "Calibration" effect around TargetLineGL, whose factory is passed to the base class
 * without being run, together with the parameters it exposes. Init binds six setting keys to this
 * effect, attaches translation and scaling under the shape scale-and-pan mode and checks the shape
 * option; it does not call setPro().
 */
package com.bravotec.paplib.effect.shape

import android.graphics.Color
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.shapes.TargetLineGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class TargetLine(model: Model, fragment: FragmentMain) : LocusEffectType(
        model, fragment,
        "Calibration",
        { TargetLineGL.create(model.preFilter, 5, Color.WHITE) },

        Parameters.COUNT_1_32,
        Parameters.THICKNESS,
        Parameters.GLOW,
        Parameters.RANDOMSEED,
        Parameters.COLOR1A_PRO,
        Parameters.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.LOCUS_MODE_WITH_CD,

        "moveAndScaleShape",
        "moveAndScaleLocus"
) {
    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "glow", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        // Passes no trailing flag, unlike the window-mode effects, which give false here.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
        addChecked("moveAndScaleShape")
    }
}
