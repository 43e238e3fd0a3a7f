/*
 * Defines the "Grid 2D 2025" effect, a DynamicEffectType whose generator creates the Grid2D shape
 * filter over model.preFilter in cyan with fixed start values. It offers thickness, count, color,
 * angle and glow controls, binds five value names to this effect, adds Window translation and
 * exponential scaling, and checks moveAndScale.
 */
package com.bravotec.paplib.effect.shape

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class Grid2D(model: Model) : DynamicEffectType(
    "Grid 2D 2025",
    Generator {
        /**
         * Qualified because the filter shares this class's simple name Grid2D.
         */
        com.bravotec.paplib.filter.shapes.Grid2D.create(model.preFilter, 5f, 5f, 1.5f, Color.CYAN, 60f)
    },
    Parameters.THICKNESS,
    Parameters.COUNT_1_1000,
    Parameters.COLOR1A,
    Parameters.MODEL_ANGLE,
    Parameters.GLOW,
    "moveAndScale"
) {
    init {
        model.applySetRefAction("count", "this")
        model.applySetRefAction("thickness", "this")
        model.applySetRefAction("color", "this")
        model.applySetRefAction("glow", "this")
        model.applySetRefAction("phase", "this")

        // The named minusOne = true may be followed by the positional scale and angle names only
        // because it sits in its own parameter position; moving it elsewhere would stop this call
        // from compiling.
        add2xTranslation(
            DelegationMode.Window,
            "model_x",
            "model_y",
            minusOne = true,
            "model_scale",
            "model_angle"
        )
        addScaling(DelegationMode.Window, "model_scale", exp = true)
        addChecked("moveAndScale")
    }
}
