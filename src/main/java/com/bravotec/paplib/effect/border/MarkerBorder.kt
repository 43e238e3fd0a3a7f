/*
 * Defines the marker border effect on MarkerBorderGL, created with 20f instead of the 15f the
 * bubble, crystal and dot borders pass. Its parameters, bindings and modes match the dot border:
 * six keys bound to the generated filter, texture-space move-and-scale, and model-space
 * move-and-scale that carries the angle key.
 */
package com.bravotec.paplib.effect.border

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.border.MarkerBorderGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils.MODEL_ANGLE_NAMED_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils.RANDOMSEED
import com.bravotec.paplib.ui.Parameters.Utils.REGULARITY
import com.bravotec.paplib.ui.Parameters.Utils.THICKNESS
import com.bravotec.util.Generator

class MarkerBorder(model: Model) : DynamicEffectType("Marker border",
    Generator<Filter> { MarkerBorderGL.create(model.preFilter, -0x1000000, 20f) },
    THICKNESS, COLOR1A, REGULARITY, RANDOMSEED, MODEL_ANGLE_NAMED_ANGLE, ASPECT_RATIO, "moveAndScale", "offset") {

    init {
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "regularity", "this")

        add2xTranslation(DelegationMode.Window, "tex_x", "tex_y", true, "tex_scale")
        addScaling(DelegationMode.Window, arrayOf("tex_scale"), true)

        // The trailing "model_angle" joins model_x, model_y and model_scale, giving this mode a
        // fourth key that Window mode lacks.
        add2xTranslation(DelegationMode.Offset, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(DelegationMode.Offset, arrayOf("model_scale"), true)

        // Of "moveAndScale" and "offset", only "offset" is checked.
        addChecked("offset")
    }
}
