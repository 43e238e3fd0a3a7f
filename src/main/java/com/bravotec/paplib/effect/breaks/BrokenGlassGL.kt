/*
 * Builds a broken glass effect by feeding a randomly triangulated image into a displacement map
 * over the model's pre-filter, exposes only intensity, and marks the effect as pro.
 */
package com.bravotec.paplib.effect.breaks

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.distort.DisplacementMapGL
import com.bravotec.paplib.filter.generator.RandomTriangleImage
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.util.Generator

/**
 * A simple broken glass effect
 */
class BrokenGlassGL(model: Model) : DynamicEffectType(
        "Broken Glass",
        Generator{
            /**
             * A new triangle image with a fixed 1600 by 1600 size is made each time the lambda
             * runs, so separately generated filters never share one.
             */
            val rand = RandomTriangleImage()
            rand.setArg("width", Constant(1600))
            rand.setArg("height", Constant(1600))
            DisplacementMapGL.create(model.preFilter, rand, 75.0f)
        },
        Utils.INTENSITY,
        "moveAndScale") {
    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "intensity", "this")
        add2xTranslation(DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
