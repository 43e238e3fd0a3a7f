/*
 * Declares the "Rounded Rectangle" effect. Its lambda builds the same-named filter class from
 * black, white, PI / 2, 2f, 50f and 50f. Eight descriptors are passed, covering hardness,
 * roundedness, sub aspect ratio, colours, posterize, aspect ratio and angle. The init block binds
 * seven model keys, adds window-mode gestures and calls setPro last.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import kotlin.math.PI

class RoundedRectangleGL(model: Model) : DynamicEffectType("Rounded Rectangle", {
    /**
     * PI is a Double, so toFloat turns PI / 2 into about 1.5708f, matching the Float literals 2f
     * and 50f beside it.
     */
    com.bravotec.paplib.filter.generator.RoundedRectangleGL.create(Color.BLACK, Color.WHITE, (PI / 2).toFloat(), 2f, 50f, 50f)
}, Parameters.Utils_2.HARDNESS, Parameters.Utils_2.ROUNDEDNESS, Parameters.Utils_2.SUB_ASPECT_RATIO, Parameters.Utils_2.COLOR1A, Parameters.Utils_2.COLOR2A, Parameters.Utils_2.POSTERIZE, Parameters.Utils_2.ASPECT_RATIO, Parameters.Utils_2.MODEL_ANGLE, "moveAndScale") {
    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "posterize", "this")
        applySetRefAction(model, "hardness", "this")
        applySetRefAction(model, "roundedness", "this")
        applySetRefAction(model, "sub_aspect_ratio", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
