/*
 * Defines the "Blob" glitch as a LocusEffectType over the model's preFilter, with the longest
 * parameter list here and three interaction keys. Init binds fourteen model keys and then sets up
 * two gesture pairs. Shape mode moves "model_x"/"model_y" and scales "model_scale" with the flag
 * false, while offset mode moves "offset_x"/"offset_y" and scales "scale" with the flag true.
 * Shape mode is the one checked, and setPro comes last.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * Only preFilter comes from the model and is read when the lambda is called; the starting values
 * 0, 0, 0.1, 1500, 0 and 0 are fixed.
 */
class Blob(model: Model, fragment: FragmentMain):
        LocusEffectType(
                model,
                fragment,
                "Blob", { com.bravotec.paplib.filter.glitch.Blob.create(model.preFilter, 0f, 0f, .1f, 1500, 0f, 0f) },
                Parameters.Utils_2.INTENSITY_RELATIVE,
                Parameters.Utils_2.BALANCE,
                Parameters.Utils_2.DISTORTION,
                Parameters.Utils_2.PIXELATION,
                Parameters.Utils_2.MODE_0_8191,
                Parameters.Utils_2.MODE2_0_3455,
                Parameters.Utils_2.COUNT_1_10000,
                Parameters.Utils_2.SHADOWS,
                Parameters.Utils_2.POWER,
                Parameters.Utils_2.COLOR1A,
                Parameters.Utils_2.COLOR2A,
                Parameters.Utils_2.LOCUS_MODE_WITH_CD,
                "moveAndScaleLocus","moveAndScaleShape","offset")
{
    init {
        // The order of the keys follows no visible grouping, and each key is a plain string that
        // the compiler does not check.
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "scale", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "distortion", "this")
        applySetRefAction(model, "pixelation", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "power", "this")
        applySetRefAction(model, "shadows", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        // configure shape move, scale
        this.add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", false)
        this.addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false )
        // "scale" is also one of the keys bound above, so the offset gestures and that binding use
        // the same key string.
        add2xTranslation(FragmentMain.DelegationMode.Offset, "offset_x", "offset_y", true, "scale")
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf("scale"), true)
        this.addChecked("moveAndScaleShape")

        setPro()
    }
}
