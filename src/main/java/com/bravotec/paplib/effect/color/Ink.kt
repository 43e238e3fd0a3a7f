/*
 * Builds the ink effect as a two-stage chain. A ColorAdjustGL stage over model.preFilter feeds
 * BWInkGL, and each model setting goes to one stage or the other by reference name.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.BWInkGL
import com.bravotec.paplib.filter.color.ColorAdjustGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class Ink(model: Model) : DynamicEffectType("Ink", Generator {
        val rgb = ColorAdjustGL.create(model.preFilter, 0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 5f)
        val gl = BWInkGL.create(rgb, 0f, 100f)
        /**
         * Registering the adjust stage as "adjust" lets the blur setting below reach it instead of
         * the ink filter.
         */
        gl.addRef("adjust", rgb)
        return@Generator gl
}, Parameters.BALANCE, Parameters.HARDNESS, Parameters.BLUR) {
    init {
        applySetRefAction(model, "blur", "adjust")
        applySetRefAction(model, "balance", "this")
        applySetRefAction(model, "hardness", "this")
    }
}
