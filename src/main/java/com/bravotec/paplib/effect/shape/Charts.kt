/*
 * Defines the "Dashboard" effect, a LocusEffectType whose generator creates ChartsGL over
 * model.preFilter with no extra start values. It offers thirteen Parameters controls and two
 * gesture keys, moveAndScale1 and moveAndScaleShape. Init binds nine value names to this effect,
 * then gives each delegation mode its own names: ScaleAndPan1 drives the offset and scale_x names,
 * while ScaleAndPanShape drives the model position and scale names.
 */
package com.bravotec.paplib.effect.shape

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.shapes.ChartsGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class Charts(model: Model, fragment: FragmentMain) : LocusEffectType(
    model,
    fragment,
    "Dashboard",
    Generator {
        ChartsGL.create(model.preFilter)
    },
    Parameters.COUNT_1_32,
    Parameters.MODE_0_10,
    Parameters.DETAIL,
    Parameters.TOLERANCE,
    Parameters.THICKNESS,
    Parameters.SEPARATION,
    Parameters.RANDOMSEED,
    Parameters.COLOR1A_PRO,
    Parameters.COLOR2A_PRO,
    Parameters.COLOR3A_PRO,
    Parameters.COLOR4A_PRO,
    Parameters.BACKGROUND_COLOR,
    Parameters.MODEL_ANGLE_NAMED_ANGLE,
    "moveAndScale1",
    "moveAndScaleShape"
) {
    init {
        model.applySetRefAction("count", "this")
        model.applySetRefAction("mode", "this")
        model.applySetRefAction("radius", "this")
        model.applySetRefAction("tolerance", "this")
        model.applySetRefAction("thickness", "this")
        model.applySetRefAction("separation", "this")
        model.applySetRefAction("random", "this")
        model.applySetRefAction("color", "this")
        model.applySetRefAction("phase", "this")

        // ScaleAndPan1 translates offset_x and offset_y but scales only scale_x, with exp = false
        // as in the shape mode below.
        add2xTranslation(DelegationMode.ScaleAndPan1, "offset_x", "offset_y")
        addScaling(DelegationMode.ScaleAndPan1, "scale_x", exp = false)

        add2xTranslation(DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(DelegationMode.ScaleAndPanShape, "model_scale", exp = false)

        // Checks moveAndScale1 alone; moveAndScaleShape, though passed to the constructor, is not
        // checked here.
        addChecked("moveAndScale1")
    }
}
