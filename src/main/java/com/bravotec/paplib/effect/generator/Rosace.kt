/*
 * Declares the "Rosace" effect. Its lambda builds RosaceGL from white, black and 1f, putting white
 * first, the reverse of the gradient effects. Six descriptors are passed. The init block binds
 * seven model keys, adds window-mode translation and scaling plus the checked "moveAndScale"
 * entry, and calls setPro last.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.generator.RosaceGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class Rosace(model: Model) : DynamicEffectType("Rosace", { RosaceGL.create(Color.WHITE, Color.BLACK, 1f) }, Parameters.Utils_2.COLOR1A, Parameters.Utils_2.COLOR2A, Parameters.Utils_2.ASPECT_RATIO, Parameters.Utils_2.RANDOMSEED, Parameters.Utils_2.MODEL_ANGLE, Parameters.Utils_2.PERSPECTIVE, "moveAndScale") {
    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "perspective", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        // This literal matches the last argument given to the base constructor.
        addChecked("moveAndScale")
        setPro()
    }
}
