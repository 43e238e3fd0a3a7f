/*
 * Registers the same-named glitch filter as a locus effect labelled "Defect". The superclass
 * receives a generator that builds a new filter from the model's preFilter on each eval, along
 * with the parameter sets and three move-and-scale mode names. The init block links parameters,
 * then adds translation and scaling for the shape and for the window.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class GeomBreakRGB3(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment, "Defect",
    object : Generator<Filter> {
        override fun eval(): Filter? {
            // The fully qualified name is needed because this class shares its simple name with
            // the filter class; all other arguments are constants, so only preFilter differs
            // between calls.
            return com.bravotec.paplib.filter.glitch.GeomBreakRGB3.create(model.preFilter, 0.8543126f, -6.346841f, 0.12585326f, 10, 7046f, 50f)
        }
    }, Parameters.Utils.MODE_0_8191,
    Parameters.Utils.COUNT_1_100,
    Parameters.Utils.INTENSITY_RELATIVE,
    Parameters.Utils.BALANCE,
    Parameters.Utils.POWER_RELATIVE,
    Parameters.Utils.RANDOMSEED,
    Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
    Parameters.Utils.LOCUS_MODE_WITH_CD,

    "moveAndScaleLocus",
    "moveAndScaleShape",
    "moveAndScale"
) {
    init {
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "power", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        // Shape handlers use the model_ parameters; the window handlers below repeat this pattern
        // with the view_ parameters.
        add2xTranslation(DelegationMode.ScaleAndPanShape, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        add2xTranslation(DelegationMode.Window, "view_x", "view_y", true, "view_scale", "view_angle")
        addScaling(DelegationMode.Window, arrayOf("view_scale"), true)

        addChecked("moveAndScaleShape")
        setPro()
    }
}
