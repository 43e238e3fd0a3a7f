/*
 * Sets up the "Colored Stripes" effect. Its generator builds the glitch ColoredStripes filter over
 * the model's pre-filter with the values 0.1, 0.1 and 0 and the color Color.argb(64, 255, 128, 0),
 * whose alpha of 64 out of 255 is well below opaque. The init block binds four parameter names and
 * wires Window panning and scaling to the model_ keys.
 */
package com.bravotec.paplib.effect.glitch

import android.graphics.Color
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Creates a LocusEffectType for color stripes.
 *
 * @param model The model this effect is applied on.
 * @param fragment The fragment used to display this effect.
 */
class ColoredStripes(model: Model, fragment: FragmentMain)
    : LocusEffectType(model, fragment,
    "Colored Stripes",
    Generator { com.bravotec.paplib.filter.glitch.ColoredStripes.create(model.preFilter, 0.1f, 0.1f, 0f, Color.argb(64, 255, 128, 0)) },
    Parameters.Utils.COLOR1A,
    Parameters.Utils.REGULARITY,
    Parameters.Utils.RANDOMSEED,
    Parameters.Utils.COLOR_VARIABILITY,
    Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE,
    Parameters.Utils.LOCUS_MODE_WITH_CD,
    "moveAndScale", "moveAndScaleLocus") {
    // These bindings skip "intensity" and "source", which every other effect in this package
    // binds.
    init {
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")

        // The Window wiring passes false to both calls, where most effects here pass true, and
        // gives the translation no scale key.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false)
        addChecked("moveAndScale")
    }
}
