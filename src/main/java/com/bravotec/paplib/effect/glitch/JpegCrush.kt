/*
 * Defines the "JPEG Crush" locus effect. Its filter is built on model.preFilter with a single
 * numeric argument. Init binds intensity, chroma, ringing, variability, random, balance and
 * aspect_ratio to it, then adds window gestures, sets the checked mode and calls setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.JpegCrush as JpegCrushFilter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class JpegCrush(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment,
    shortName = "JPEG Crush",
    create = { JpegCrushFilter.create(model.preFilter, 24f) },
    Parameters.Utils_2.INTENSITY, Parameters.Utils_2.CHROMA, Parameters.Utils_2.RINGING, Parameters.Utils_2.BALANCE,
    Parameters.Utils_2.VARIABILITY, Parameters.Utils_2.RANDOMSEED, Parameters.Utils_2.LOCUS_MODE_WITH_CD,
    "moveAndScaleLocus", "moveAndScale"
) {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "chroma", "this")
        applySetRefAction(model, "ringing", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        // This translation call passes false and no scale name, while the scaling call that
        // follows passes true.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
