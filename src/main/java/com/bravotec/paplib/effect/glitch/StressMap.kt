/*
 * Builds a four-stage chain. A triangle pattern is generated from the preFilter, a defect pass
 * runs over the triangles and a luminance-gradient pass runs over the defect. The generator yields
 * a linear blend of the preFilter with that gradient. The blend registers the three inner stages
 * as named refs. The init block uses those names: it binds "locus" to "lum", gives "triangles" to
 * Window-mode pan and zoom, and gives "defect" to shape-mode pan and zoom.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.color.LinearBlendPap2GL
import com.bravotec.paplib.filter.generator.TrianglesGL
import com.bravotec.paplib.filter.glitch.DefectPap2GL
import com.bravotec.paplib.filter.statistical.LumGradGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class StressMap(model: Model, fragment: FragmentMain) : LocusEffectType(
    model, fragment, "Stress Map",
    Generator {
        /**
         * view_x, view_y and view_scale are the names the Window-mode translation and scaling in
         * init are given, so these setArg calls provide their starting values.
         */
        val triangles = TrianglesGL.create(model.preFilter).also {
            it.setArg("view_x", TRIANGLES_VIEW_X)
            it.setArg("view_y", TRIANGLES_VIEW_Y)
            it.setArg("view_scale", TRIANGLES_VIEW_SCALE)
        }
        /**
         * model_x, model_y and model_scale here are the names the ScaleAndPanShape translation and
         * scaling in init use.
         */
        val defect = DefectPap2GL.create(triangles).also {
            it.setArg("mode", 6709)
            it.setArg("model_x", DEFECT_X)
            it.setArg("model_y", DEFECT_Y)
            it.setArg("model_scale", DEFECT_SCALE)
            it.setArg("model_angle", DEFECT_ANGLE)
        }
        val lum = LumGradGL.create(defect).also {
            it.setArg("step", 55.02f)
            it.setArg("mode", 0f)
        }
        /**
         * also returns its receiver, so the blend filter is the value the Generator yields. The
         * addRef names must match the strings init passes to applySetRefAction and
         * setAsDelegatedFilters.
         */
        LinearBlendPap2GL.create(model.preFilter, lum, 4).also {
            it.addRef("triangles", triangles)
            it.addRef("defect", defect)
            it.addRef("lum", lum)
        }
    },
    Parameters.LOCUS_MODE_WITH_CD, "moveAndScale", "moveAndScaleShape", "moveAndScaleLocus"
) {
    // These constants are the starting placements for the triangle view and the defect model,
    // applied through setArg in the generator.
    companion object {
        const val TRIANGLES_VIEW_X: Float = 0.6091565f
        const val TRIANGLES_VIEW_Y: Float = 2.063514f
        const val TRIANGLES_VIEW_SCALE: Float = 0.64211667f
        const val DEFECT_X: Float = 2.4422545f
        const val DEFECT_Y: Float = 4.797678f
        const val DEFECT_SCALE: Float = 3.1019604f
        const val DEFECT_ANGLE: Float = 0.32812825f
    }

    init {
        applySetRefAction(model, "locus", "lum")

        setAsDelegatedFilters(FragmentMain.DelegationMode.Window, "triangles")
        add2xTranslation(
            FragmentMain.DelegationMode.Window,
            "view_x",
            "view_y",
            true,
            "view_scale",
            "view_angle"
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        setAsDelegatedFilters(FragmentMain.DelegationMode.ScaleAndPanShape, "defect")
        add2xTranslationAndScaling(
            FragmentMain.DelegationMode.ScaleAndPanShape,
            "model_x",
            "model_y",
            "model_scale",
            false,
            false
        )
        addChecked("moveAndScaleShape")
    }
}
