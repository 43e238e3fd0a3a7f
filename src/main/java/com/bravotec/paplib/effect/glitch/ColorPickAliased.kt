/*
 * Defines the High Freq Banding effect on the locus base class, with count, x and y scale, locus
 * mode and colour field controls. It binds five parameters to "this" and routes Window-mode
 * translation and scaling to the model_x, model_y and model_scale values before calling setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class ColorPickAliased(
        model: Model,
        fragment: FragmentMain
) : LocusEffectType(
        model, fragment,
        "High Freq Banding",
        {
            com.bravotec.paplib.filter.glitch.ColorPickAliased.create(model.preFilter,
                    4, 0f, 1f)
        },
        Utils.COUNT_1_100,
        Utils.SCALE_X,
        Utils.SCALE_Y,
        Utils.LOCUS_MODE_WITH_CD,
        Utils.COLOR_FIELD,
        "moveAndScaleLocus",
        "moveAndScale"
) {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "scale", "this")

        // Unlike ChromaOffsetGL, both the translation call and the scaling call here pass true for
        // their boolean argument.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
