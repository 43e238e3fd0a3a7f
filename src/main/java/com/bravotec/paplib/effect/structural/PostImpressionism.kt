/*
 * Defines the locus-based "Post-Impressionism" effect. Its factory blurs the pre-filter output,
 * builds the structural filter from both images with three fully transparent colors, presets
 * dampening and thickness, and registers the blur under "adjust". Init wires ten parameters,
 * routing "blur" to that reference and the rest to the filter, then adds window-delegated
 * translation and scaling on model_x, model_y and model_scale.
 */
package com.bravotec.paplib.effect.structural

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class PostImpressionism(model: Model, fragment: FragmentMain) : LocusEffectType(
    model,
    fragment,
    "Post-Impressionism",
    {
        val blur = DynamicEffectType.makeBlur(model, model.preFilter, 30f)
        /**
         * Alpha 0 makes this white fully transparent, so all three color slots start invisible.
         */
        val trans = Color.argb(0, 255, 255, 255)
        val filter =
            com.bravotec.paplib.filter.structural.PostImpressionism.create(
                model.preFilter,
                blur,
                4,
                trans,
                trans,
                trans
            )
        /**
         * Dampening starts at 0 here, although init also binds it as an adjustable parameter.
         */
        filter.setArg("dampening", 0)
        filter.setArg("thickness", 25)
        filter.addRef("adjust", blur)
        filter
    },
    if (fragment.model.settings.hasDev()) Parameters.Utils.COUNT_1_100 else Parameters.Utils.COUNT_1_10,
    Parameters.Utils.VARIABILITY,
    Parameters.Utils.SMOOTHING, Parameters.Utils.THICKNESS,
    Parameters.Utils.ANGLE,
    Parameters.Utils.LOCUS_MODE_WITH_CD,
    Parameters.Utils.BLEND,
    Parameters.Utils.COLOR1A_PRO,
    Parameters.Utils.COLOR2A_PRO,
    Parameters.Utils.COLOR3A_PRO,
    "moveAndScaleLocus",
    "moveAndScale"
) {
    init {
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "blur", "adjust")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "blend", "this")
        applySetRefAction(model, "angle", "this")
        applySetRefAction(model, "variability", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "dampening", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true)
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
