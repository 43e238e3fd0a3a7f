/*
 * Defines the "Grid 2D" locus effect, whose generator creates GridGL over model.preFilter with a
 * start value of 24 and cyan. It offers separate X and Y counts, length, thickness, glow, sub
 * aspect ratio, two colors, angle and locus mode, and binds eight value names to this effect. Only
 * the ScaleAndPanShape mode receives gestures, on the model position and scale names, and
 * moveAndScaleShape is checked.
 */
package com.bravotec.paplib.effect.shape

import android.graphics.Color
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.shapes.GridGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class Grid(model: Model, fragment: FragmentMain) : LocusEffectType(
    model,
    fragment,
    "Grid 2D",
    Generator {
        /**
         * GridGL is imported directly; its name differs from this class, so no qualification is
         * needed as in the spiral and barcode effects.
         */
        GridGL.create(model.preFilter, 24, Color.CYAN)
    },
    Parameters.COUNT_X_1_1000,
    Parameters.COUNT_Y_1_1000,
    Parameters.LENGTH,
    Parameters.THICKNESS,
    Parameters.GLOW,
    Parameters.SUB_ASPECT_RATIO,
    Parameters.COLOR1A,
    Parameters.BACKGROUND_COLOR,
    Parameters.MODEL_ANGLE_NAMED_ANGLE,
    Parameters.LOCUS_MODE_WITH_CD,
    "moveAndScaleShape",
    "moveAndScaleLocus"
) {
    init {
        model.applySetRefAction("count", "this")
        model.applySetRefAction("count2", "this")
        model.applySetRefAction("length", "this")
        model.applySetRefAction("thickness", "this")
        model.applySetRefAction("glow", "this")
        model.applySetRefAction("sub_aspect_ratio", "this")
        model.applySetRefAction("color", "this")
        model.applySetRefAction("phase", "this")

        add2xTranslation(DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(DelegationMode.ScaleAndPanShape, "model_scale", exp = false)
        addChecked("moveAndScaleShape")
    }
}
