/*
 * Defines the Triangle Tiles effect as a locus effect whose filter a Generator builds from the
 * model's pre-filter. The init block registers set-ref actions for seven property names, adds
 * window-delegated translation and scaling bindings on the model coordinates, and marks
 * moveAndScale as checked.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class TriangleTilesWithLocusGL(model: Model, fragment: FragmentMain) : LocusEffectType(
        model, fragment,
        "Triangle Tiles",
        Generator { com.bravotec.paplib.filter.mirror.TriangleTilesWithLocusGL.create(model.preFilter, 10f, 10f, 10f) },
        Parameters.INTENSITY, Parameters.DISTORTION, Parameters.PIXELATION,
        Parameters.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.VIEW_ANGLE,  Parameters.PERSPECTIVE,
        Parameters.LOCUS_MODE_WITH_CD, "moveAndScale", "moveAndScaleLocus") {
    init {
        applySetRefAction(model, "distortion", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "pixelation", "this")
        applySetRefAction(model, "sub_aspect_ratio", "this")
        applySetRefAction(model, "angle", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "perspective", "this")
        // Passes model_scale and model_angle along with the x/y names, while the scaling call
        // below names only model_scale.
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale", "model_angle")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
