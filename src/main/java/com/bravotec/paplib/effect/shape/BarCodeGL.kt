/*
 * Defines "Barcode GL", a LocusEffectType that, unlike the dynamic effects, also receives the
 * model and the main fragment. Its generator creates the GL barcode filter over model.preFilter
 * with fixed start values including black, offered with random seed, color, angle, glow and locus
 * mode controls. Init binds six value names, adds Window translation and scaling, and checks
 * moveAndScale.
 */
package com.bravotec.paplib.effect.shape

import android.graphics.Color
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class BarCodeGL(model: Model, fragment: FragmentMain) : LocusEffectType(
    model,
    fragment,
    "Barcode GL",
    Generator {
        com.bravotec.paplib.filter.shapes.BarCodeGL.create(model.preFilter, 5f, 0f, .3f, Color.BLACK, 60f)
    },
    Parameters.RANDOMSEED,
    Parameters.COLOR1A,
    Parameters.MODEL_ANGLE,
    Parameters.GLOW,
    Parameters.LOCUS_MODE_WITH_CD,
    "moveAndScale",
    "moveAndScaleLocus"
) {
    init {
        model.applySetRefAction("mode", "this")
        model.applySetRefAction("random", "this")
        model.applySetRefAction("thickness", "this")
        model.applySetRefAction("color", "this")
        model.applySetRefAction("glow", "this")
        model.applySetRefAction("phase", "this")
        // Leaves minusOne to the callee's default, where the Barcode effect passes false
        // explicitly.
        add2xTranslation(DelegationMode.Window, "model_x", "model_y")
        addScaling(DelegationMode.Window, "model_scale", exp = false)
        addChecked("moveAndScale")
    }
}
