/*
 * Defines the Chroma Offset effect on the locus base class and binds its intensity and phase
 * parameters. It also routes translation and scaling in Window delegation mode to the model_x,
 * model_y and model_scale values, and calls setPro.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class ChromaOffsetGL(
        model: Model,
        fragment: FragmentMain
) : LocusEffectType(
        model, fragment,
        "Chroma Offset",
        {
            com.bravotec.paplib.filter.glitch.ChromaOffsetGL.create(model.preFilter, 100f, .01f, 0f)
        },
        Utils.INTENSITY_RELATIVE,
        Utils.LOCUS_MODE_WITH_CD,
        "moveAndScaleLocus",
        "moveAndScale") {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")

        // Both the translation call and the scaling call pass false here, where ColorPickAliased
        // passes true.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", false, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), false)
        addChecked("moveAndScale")

        setPro()
    }
}
