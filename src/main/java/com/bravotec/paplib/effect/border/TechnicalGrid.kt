/*
 * Registers the title block effect, whose filter TechnicalGridGL builds from the model's
 * pre-filter, and binds separation, count, thickness and colour to the model, plus a shape
 * translation and scale. The string "moveAndScaleShape" given to the constructor is the same one
 * marked checked in init, so the two must change together.
 */
package com.bravotec.paplib.effect.border

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.border.TechnicalGridGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.util.Generator

class TechnicalGrid(model: Model) : com.bravotec.paplib.effect.DynamicEffectType(
    "Title Block",
    Generator { TechnicalGridGL.create(model.preFilter) },
    Utils.SEPARATION,
    Utils.COUNT_1_10,
    Utils.THICKNESS,
    Utils.COLOR1A_PRO,
    Utils.BACKGROUND_COLOR,
    "moveAndScaleShape"
) {
    init {
        applySetRefAction(model, "separation", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "color", "this")
        add2xTranslation(DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
        addChecked("moveAndScaleShape")
    }
}
