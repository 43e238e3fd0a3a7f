/*
 * Defines the displaced border effect on DisplacedBorderGL, with the widest parameter set of these
 * borders: intensity, thickness, color, aspect ratio, a displacement field and blur. Init binds
 * seven keys to the generated filter, adds texture and model translation with scaling, checks the
 * offset mode and calls setPro.
 */
package com.bravotec.paplib.effect.border

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.border.DisplacedBorderGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils.BLUR
import com.bravotec.paplib.ui.Parameters.Utils.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils.DISPLACEMENT_FIELD
import com.bravotec.paplib.ui.Parameters.Utils.INTENSITY
import com.bravotec.paplib.ui.Parameters.Utils.THICKNESS
import com.bravotec.util.Generator

class DisplacedBorder(model: Model) : DynamicEffectType("Displaced border",
    Generator<Filter> { DisplacedBorderGL.create(model.preFilter, -0x1000000, 15f) },
    INTENSITY, THICKNESS, COLOR1A, ASPECT_RATIO, DISPLACEMENT_FIELD, BLUR, "moveAndScale", "offset") {

    init {
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "intensity", "this")
        // Seven keys are bound here while six parameter descriptors go to the constructor, and
        // every binding targets the generated filter.
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "blur", "this")
        applySetRefAction(model, "thickness", "this")

        add2xTranslation(DelegationMode.Window, "tex_x", "tex_y", true, "tex_scale")
        addScaling(DelegationMode.Window, arrayOf("tex_scale"), true)

        add2xTranslation(DelegationMode.Offset, "model_x", "model_y", true, "model_scale")
        addScaling(DelegationMode.Offset, arrayOf("model_scale"), true)

        // Of the two mode keys given to the constructor, "offset" is the one checked.
        addChecked("offset")
        setPro()
    }
}
