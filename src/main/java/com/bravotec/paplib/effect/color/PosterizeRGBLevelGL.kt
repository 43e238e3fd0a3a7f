/*
 * Builds the level posterize effect. A ColorAdjustGL stage over model.preFilter feeds
 * PosterizeByRGBLevelsGL, which starts at 4 levels.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.ColorAdjustGL
import com.bravotec.paplib.filter.color.PosterizeByRGBLevelsGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class PosterizeRGBLevelGL(model: Model) : DynamicEffectType("Posterize", Generator {
        val rgb = ColorAdjustGL.create(model.preFilter, 0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 5f)
        val gl = PosterizeByRGBLevelsGL.create(rgb, 4.0f)
        gl.addRef("adjust", rgb)
        return@Generator gl
}, Parameters.COUNT_1_1000, Parameters.CONTRAST, Parameters.SATURATION, Parameters.BLUR) {
    init {
        // Contrast, blur and saturation go to the stage registered as "adjust". The level count
        // from the COUNT_1_1000 parameter goes to the posterize filter itself, registered as
        // "this".
        applySetRefAction(model, "contrast", "adjust")
        applySetRefAction(model, "blur", "adjust")
        applySetRefAction(model, "saturation", "adjust")
        applySetRefAction(model, "count", "this")
    }
}
