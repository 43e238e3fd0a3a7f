/*
 * Builds the Blueprint effect from a chain of filters: random cells on model.preFilter feed a
 * streak filter, whose output passes through Schema4MirrorGL, LumGradGL and Schema4GridGL. The
 * outer filter holds references to the cells and streak stages. Through these, init sends aspect
 * ratio and count to the cells, random and intensity to the streak, and thickness and colour to
 * the outer filter. Three separate translate-and-scale controls are then attached.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.glitch.RandomCellsGL
import com.bravotec.paplib.filter.glitch.Schema4MirrorGL
import com.bravotec.paplib.filter.shapes.Schema4GridGL
import com.bravotec.paplib.filter.statistical.LumGradGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class Blueprint(model: Model, fragment: FragmentMain) : DynamicEffectType("Blueprint",
        Generator {
            val cells = RandomCellsGL.create(model.preFilter)
            cells.setArg("aspect_ratio", DEFAULT_ASPECT_RATIO)

            val streak = com.bravotec.paplib.filter.glitch.StreakDichotomic.create(cells, STREAK_INTENSITY, STREAK_SCALE, 0f, STREAK_REGULARITY)
            streak.setArg("mode", STREAK_MODE)
            streak.setArg("random_seed", STREAK_SEED)

            /**
             * Nesting runs inside out: the mirror wraps the streak, LumGradGL wraps the mirror,
             * and the grid filter is outermost, so the returned locus is the grid.
             */
            val locus: Filter = Schema4GridGL.create(LumGradGL.create(Schema4MirrorGL.create(streak)))
            // Named references let the parameters below target the inner filters
            locus.addRef("cells", cells)
            locus.addRef("streak", streak)
            locus
        },
        Parameters.Utils_2.ASPECT_RATIO,
        Parameters.Utils_2.COUNT_1_32,
        Parameters.Utils_2.RANDOMSEED,
        Parameters.Utils_2.INTENSITY_RELATIVE,
        Parameters.Utils_2.THICKNESS,
        Parameters.Utils_2.COLOR1A_PRO,
        Parameters.Utils_2.COLOR2A_PRO,
        "moveAndScale1",
        "moveAndScale2",
        "moveAndScaleShape") {
    // These are the starting arguments for the cells and streak stages, and the aspect ratio,
    // random and intensity bindings in init target those same stages.
    companion object {
        const val DEFAULT_ASPECT_RATIO = 0.75f

        const val STREAK_INTENSITY = -100f
        const val STREAK_SCALE = 0.06424948f
        const val STREAK_REGULARITY = 20.322844f
        const val STREAK_SEED = -1.7475224f
        const val STREAK_MODE = 4
    }

    init {
        setPictureReferential(PictureReferential.HEIGHT2)
        applySetRefAction(model, "aspect_ratio", "cells")
        applySetRefAction(model, "count", "cells")
        applySetRefAction(model, "random", "streak")
        applySetRefAction(model, "intensity", "streak")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "color", "this")

        // Each of the three controls gets its own coordinate and scale names and its own
        // delegation mode, and only moveAndScale1 is checked at start.
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPan1, "x1", "y1", "scale1", false, false)
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPan2, "x2", "y2", "scale2", false, false)
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape, "x3", "y3", "scale3", false, false)
        addChecked("moveAndScale1")
    }
}
