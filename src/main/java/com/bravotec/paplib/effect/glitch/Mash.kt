/*
 * Defines the "Mash" locus effect with two gesture targets. The shape is moved and zoomed through
 * model_x, model_y and model_scale in ScaleAndPanShape mode. The offset is moved through offset_x
 * and offset_y and scaled through scale in Offset mode.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.Mash as MashFilter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class Mash(model: Model, fragment: FragmentMain) : LocusEffectType(model, fragment,
    shortName = "Mash",
    create = { MashFilter.create(model.preFilter, 0f, 0f, 0.1f) },
    Parameters.Utils_2.INTENSITY, Parameters.Utils_2.BALANCE,
    Parameters.Utils_2.LOCUS_MODE_WITH_CD,
    "moveAndScaleLocus", "moveAndScaleShape", "offset"
) {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "scale", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y", false)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
        add2xTranslation(FragmentMain.DelegationMode.Offset, "offset_x", "offset_y", true, "scale")
        addScaling(FragmentMain.DelegationMode.Offset, arrayOf("scale"), false)
        // The shape mode is the one marked as checked, matching the "moveAndScaleShape" string
        // given to the superclass; "offset" is the other mode that has gestures attached.
        addChecked("moveAndScaleShape")
        setPro()
    }
}
