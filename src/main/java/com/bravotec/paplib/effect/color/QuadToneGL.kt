/*
 * Builds a four-tone recoloring effect from NToneGL over model.preFilter. The model's colors,
 * intensity, saturation and normalize setting are all sent to that single filter, and the effect
 * is marked with setPro.
 */
package com.bravotec.paplib.effect.color

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.NToneGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class QuadToneGL(model: Model) : DynamicEffectType("QuadTone", Generator {
    /**
     * Three starting colors are set here, one for each of the COLOR1A to COLOR3A parameters; the
     * model's "color" value reaches the filter through one action below.
     */
    NToneGL.createQuadtone(model.preFilter, 100f, 50f, 100f,
            0xFFFF00FF.toInt(), 0xFFFF0000.toInt(), Color.rgb(255,128,0))
}, Parameters.INTENSITY, Parameters.SATURATION, Parameters.NORMALIZE, Parameters.COLOR1A, Parameters.COLOR2A, Parameters.COLOR3A) {
    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "saturation", "this")
        applySetRefAction(model, "normalize", "this")
        setPro()
    }
}
