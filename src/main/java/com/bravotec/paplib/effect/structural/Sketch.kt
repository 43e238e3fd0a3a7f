/*
 * Defines the locus-based "Sketch" effect. Its factory blurs the pre-filter output and feeds both
 * images to GradientNormals with white and black colors, registering the blur as "adjust". Init
 * wires six parameters, sending "blur" to that reference and the rest to the filter. It then adds
 * window-delegated two-axis translation and scaling on model_x, model_y and model_scale, checks
 * "moveAndScale" and marks the effect pro.
 */
package com.bravotec.paplib.effect.structural

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.structural.GradientNormals
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class Sketch(model: Model, fragment: FragmentMain) : LocusEffectType(
    model,
    fragment,
    "Sketch",
    {
        val blur = DynamicEffectType.makeBlur(model, model.preFilter, 5f)
        val filter = GradientNormals.create(model.preFilter, blur, 3, Color.WHITE, Color.BLACK)
        filter.addRef("adjust", blur)
        filter
    },
    if (fragment.model.settings.hasDev()) Parameters.Utils.COUNT_1_100 else Parameters.Utils.COUNT_1_10,
    Parameters.Utils.DAMPENING,
    Parameters.Utils.MODE,
    Parameters.Utils.SMOOTHING,
    Parameters.Utils.THICKNESS,
    Parameters.Utils.LOCUS_MODE_WITH_CD,
    Parameters.Utils.COLOR1A_PRO,
    Parameters.Utils.COLOR2A_PRO,
    "moveAndScaleLocus",
    "moveAndScale"
) {
    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "blur", "adjust")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "dampening", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
