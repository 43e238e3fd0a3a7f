/*
 * Defines the "Voronoi Gems" generator as a DynamicEffectType. The superclass gets a name, a
 * filter-building lambda, the adjustable parameters and the "moveAndScale" key. The init block
 * then binds model keys, adds window-mode move and scale gestures that share "model_scale", checks
 * "moveAndScale" and calls setPro. Kotlin runs the superclass constructor first, so init works on
 * a fully built base.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * The lambda builds the filter only when it is invoked, starting from a light gray Color.rgb(192,
 * 192, 192) and the fixed values 3, 50 and 75.
 */
class VoronoiGems(model: Model):
    DynamicEffectType("Voronoi Gems",
            { com.bravotec.paplib.filter.generator.VoronoiGems.create(Color.rgb(192, 192, 192), 3f, 50f, 75f) },
            Parameters.Utils_2.REGULARITY,
            Parameters.Utils_2.COLOR1A,
            Parameters.Utils_2.ASPECT_RATIO,
            Parameters.Utils_2.COLOR_VARIABILITY,
            Parameters.Utils_2.SHADOWS,
            Parameters.Utils_2.DISPERSION,
            Parameters.Utils_2.SPECULAR,
            Parameters.Utils_2.GAMMA,
            Parameters.Utils_2.MODEL_ANGLE,
            "moveAndScale"
    )
{
    init {
        // Keys are plain strings, so a misspelt key still compiles and is not caught until the
        // code runs.
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "shadows", "this")
        applySetRefAction(model, "dispersion", "this")
        applySetRefAction(model, "specular", "this")
        applySetRefAction(model, "gamma", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale","model_angle" )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")

        setPro()
    }
}
