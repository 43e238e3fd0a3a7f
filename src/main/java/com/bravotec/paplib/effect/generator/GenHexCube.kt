/*
 * Registers the Hex Cubes effect with a GenHexCubeGL filter, imported by name rather than by full
 * package path, and made from four colours and the floats 5.0f, 5.0f and 0.0f. Init links the
 * colour, phase, thickness and aspect keys to "this" and adds Window-mode translation and scaling
 * over the model_* keys. It then checks "moveAndScale" and calls setPro.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.generator.GenHexCubeGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR2A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR3A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR4A
import com.bravotec.paplib.ui.Parameters.Utils_2.MODEL_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils_2.THICKNESS

@Suppress("unused")
class GenHexCube(model: Model) : DynamicEffectType("Hex Cubes",
    { GenHexCubeGL.create(Color.BLACK, Color.CYAN, Color.argb(0xFF, 0x0, 0x80, 0x80), Color.BLACK, 5.0f, 5.0f, 0.0f) },
    MODEL_ANGLE, COLOR1A, COLOR2A, COLOR3A, COLOR4A, ASPECT_RATIO, THICKNESS, "moveAndScale"){
    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        add2xTranslation(
            FragmentMain.DelegationMode.Window, "model_x", "model_y",
            true, "model_scale", "model_angle"
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
