/*
 * Assembles a four-stage GL chain: model.preFilter feeds RingThresholdGL, then SquareMosaicGL,
 * then LumGradGL, and finally Schema4GridGL, which the generator returns. The mosaic and gradient
 * stages are registered on the outer filter as "mosaic" and "lum". The init block uses those names
 * to send parameters to the inner stages, and it binds four gesture modes, each to its own
 * position and scale keys.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.glitch.RingThresholdGL
import com.bravotec.paplib.filter.glitch.SquareMosaicGL
import com.bravotec.paplib.filter.shapes.Schema4GridGL
import com.bravotec.paplib.filter.statistical.LumGradGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

/**
 * FieldNotes - combines a square mosaic over a ring threshold with a luminance gradient, drawn under a
 * grid schema.
 */
class FieldNotes(model: Model, fragment: FragmentMain) : LocusEffectType(
        model,
        fragment,
        "Field Notes",
        generator = {
            val mosaic: Filter = SquareMosaicGL.create(RingThresholdGL.create(model.preFilter)).apply {
                // The mosaic starts from the MOSAIC_X, MOSAIC_Y and MOSAIC_SCALE constants. These
                // are the same model_x, model_y and model_scale keys that the Window gestures bind
                // in init.
                setArg("model_x", MOSAIC_X)
                setArg("model_y", MOSAIC_Y)
                setArg("model_scale", MOSAIC_SCALE)
            }
            val filter = LumGradGL.create(mosaic)

            Schema4GridGL.create(filter).apply {
                // apply returns the Schema4GridGL itself, so it becomes the generator's result.
                // The init block refers to these two stages by exactly these strings.
                addRef("mosaic", mosaic)
                addRef("lum", filter)
            }

        }, Parameters.LEVELS, Parameters.TOLERANCE, Parameters.MODE, Parameters.INTENSITY, Parameters.THICKNESS,
        Parameters.COLOR1A_PRO,
        Parameters.COLOR2A_PRO,
        "moveAndScale",
        "moveAndScale1",
        "moveAndScale2",
        "moveAndScaleShape"
) {


    companion object {
        const val MOSAIC_SCALE = 0.113780275f
        const val MOSAIC_X = 0.39160508f
        const val MOSAIC_Y = -0.5797511f
    }

    init {
        applySetRefAction(model, "count", "mosaic")
        applySetRefAction(model, "tolerance", "mosaic")
        applySetRefAction(model, "mode", "lum")
        applySetRefAction(model, "intensity", "lum")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "color", "this")

        // Window mode is delegated to the filter named mosaic, which is the name registered in the
        // generator.
        setAsDelegatedFilters(FragmentMain.DelegationMode.Window, "mosaic")

        add2xTranslationAndScaling(
                FragmentMain.DelegationMode.Window,
                "model_x",
                "model_y",
                "model_scale",
                negateY = false,
                logScale = false
        )

        // The positional false, false arguments are negateY and logScale, as named in the call
        // above.
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPan1, "x1", "y1", "scale1", false, false)
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPan2, "x2", "y2", "scale2", false, false)

        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "x3", "y3", "scale3", false, false)

        addChecked("moveAndScale")
    }
}
