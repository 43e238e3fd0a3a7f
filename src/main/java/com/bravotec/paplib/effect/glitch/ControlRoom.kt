/*
 * Sets up the "Control Room" effect. Its generator passes only the model's pre-filter to
 * ControlRoomGL.create, so the starting values come from that factory. The init block binds five
 * parameter names and then wires two modes. ScaleAndPan1 drives the offset_x, offset_y and scale_x
 * keys, and ScaleAndPanShape drives the model_ keys. Only "moveAndScale1" is checked, and no
 * setPro call is made.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.glitch.ControlRoomGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * Creates a LocusEffectType for the control room effect.
 *
 * @param model The model this effect is applied on.
 * @param fragment The fragment used to display this effect.
 */
class ControlRoom(model: Model, fragment: FragmentMain)
    : LocusEffectType(model, fragment,
        "Control Room",
        Generator { ControlRoomGL.create(model.preFilter) },
        Parameters.Utils.REGULARITY,
        Parameters.Utils.THICKNESS,
        Parameters.Utils.RANDOMSEED,
        Parameters.Utils.COLOR1A_PRO,
        Parameters.Utils.ASPECT_RATIO,
        Parameters.Utils.LOCUS_MODE_WITH_CD,
        "moveAndScale1", "moveAndScaleShape", "moveAndScaleLocus") {
    // There is one binding for each non-locus descriptor passed above, in the same order:
    // regularity, thickness, random, color and aspect_ratio.
    init {
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        // This translation takes only the two offset keys, with no flag or scale key, and the
        // scaling below drives scale_x alone.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPan1, "offset_x", "offset_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPan1, arrayOf("scale_x"), false)

        // The shape mode gets the same two-key form of translation, here applied to the model
        // position.
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)

        addChecked("moveAndScale1")
    }
}
