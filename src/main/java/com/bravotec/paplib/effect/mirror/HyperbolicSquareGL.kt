/*
 * Configures the "Hyperbolic Square" effect with three parameter descriptors and two modes,
 * moveAndScaleShape and offset, and no Window mode. Init binds phase, offset, vignetting and
 * aspect_ratio, registers shape pan and scale plus an offset translation, checks moveAndScaleShape
 * and calls setPro.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class HyperbolicSquareGL(model: Model) :
        DynamicEffectType(
                "Hyperbolic Square",
                { com.bravotec.paplib.filter.mirror.HyperbolicSquareGL.create(model.preFilter)},
                Parameters.Utils.TEX_ANGLE, Parameters.Utils.VIGNETTING, Parameters.Utils.ASPECT_RATIO,
                "moveAndScaleShape", "offset"
        ) {

    init {
        // Action setup
        applySetRefAction(model, "phase",        "this")
        applySetRefAction(model, "offset",       "this")
        applySetRefAction(model, "vignetting",   "this")
        applySetRefAction(model, "aspect_ratio", "this")

        // Delegations setup
        this.addXTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "tex_x", "tex_y", true, "tex_scale", 3f)
        this.addScaling(FragmentMain.DelegationMode.ScaleAndPanShape,  arrayOf("tex_scale"), true)
        // Offset mode uses add2xTranslation with only the two offset names and the true flag;
        // unlike the shape pan, no scale name or factor is given.
        this.add2xTranslation(FragmentMain.DelegationMode.Offset,          "offset_x", "offset_y", true)

        this.addChecked("moveAndScaleShape")

        this.setPro()
    }
}
