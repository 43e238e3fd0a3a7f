/*
 * Defines the City Skyline effect, whose filter is created with 5 and 6.0f, and which offers two
 * gesture sets, "moveAndScale" and "moveAndScaleShape". In init, seven model keys are tied to the
 * filter's "this" reference. The Window mode moves and scales the view_* keys, while the
 * ScaleAndPanShape mode moves and scales the model_* keys. addChecked selects "moveAndScaleShape",
 * and setPro marks the effect.
 */
package com.bravotec.paplib.effect.generator

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.BLUR
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR2A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR3A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR4A
import com.bravotec.paplib.ui.Parameters.Utils_2.COUNT_1_100
import com.bravotec.paplib.ui.Parameters.Utils_2.HEIGHT
import com.bravotec.paplib.ui.Parameters.Utils_2.RANDOMSEED
import com.bravotec.paplib.ui.Parameters.Utils_2.REFLECTIVITY

@Suppress("unused")
class CitySkyline(model: Model) : DynamicEffectType("City Skyline",
    { com.bravotec.paplib.filter.generator.CitySkyline.create(5, 6.0f) },
    COUNT_1_100, HEIGHT, RANDOMSEED, BLUR, REFLECTIVITY, COLOR1A, COLOR2A, COLOR3A, COLOR4A,
    ASPECT_RATIO,
    "moveAndScale", "moveAndScaleShape"){

    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "height", "this")
        applySetRefAction(model, "blur", "this")
        applySetRefAction(model, "reflectivity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        // Here the Window gestures drive view_x, view_y, view_scale and view_angle rather than the
        // model keys used by the single-mode effects, leaving the model keys to the shape mode
        // below.
        add2xTranslation(
            FragmentMain.DelegationMode.Window, "view_x", "view_y",
            true, "view_scale", "view_angle"
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        // This is the only translation in these effects registered with false as its fourth
        // argument.
        add2xTranslation(
            FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y",
            false, "model_scale", "model_angle"
        )
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        addChecked("moveAndScaleShape")
        setPro()
    }
}
