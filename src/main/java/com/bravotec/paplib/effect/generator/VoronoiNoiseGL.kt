/*
 * Defines the "Voronoi Noise" generator as a DynamicEffectType with a two-colour filter and a 1–10
 * count parameter. Its init block binds model keys, adds window-mode move and scale gestures,
 * checks "moveAndScale" and calls setPro, following the same pattern as the Voronoi Gems effect.
 */
package com.bravotec.paplib.effect.generator

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * The filter starts from Color.WHITE and Color.BLACK with the fixed values 10f and the integer 1,
 * and it is rebuilt each time the lambda runs.
 */
class VoronoiNoiseGL(model: Model):
        DynamicEffectType("Voronoi Noise",
                { com.bravotec.paplib.filter.generator.VoronoiNoiseGL.create(Color.WHITE, Color.BLACK, 10f, 1) },
                Parameters.Utils_2.COUNT_1_10,
                Parameters.Utils_2.REGULARITY,
                Parameters.Utils_2.COLOR1A,
                Parameters.Utils_2.COLOR2A,
                Parameters.Utils_2.ASPECT_RATIO,
                Parameters.Utils_2.POSTERIZE,
                Parameters.Utils_2.MODEL_ANGLE,
                "moveAndScale"
        )
{
    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "posterize", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        // The true flag and the trailing "model_scale" and "model_angle" keys go with the scaling
        // call below, which uses the same "model_scale" key.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")

        setPro()
    }
}
