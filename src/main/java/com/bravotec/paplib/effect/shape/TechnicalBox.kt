/*
 * Defines the "Technical Box" effect around TechnicalBoxGL, whose factory takes only the
 * pre-filter and is run later by the base class. Init binds nine keys, including the image source
 * and shape aspect ratio, to this effect before wiring shape-mode translation and scaling.
 */
package com.bravotec.paplib.effect.shape

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.shapes.TechnicalBoxGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class TechnicalBox(model: Model, fragment: FragmentMain) : LocusEffectType(
        model, fragment,
        "Technical Box",
        { TechnicalBoxGL.create(model.preFilter) },

        Parameters.IMAGE_SOURCE,
        Parameters.MODE_0_239,
        Parameters.BOX_ASPECT_RATIO,
        Parameters.SEPARATION,
        Parameters.THICKNESS,
        Parameters.LENGTH,
        Parameters.COUNT_0_40,
        Parameters.COLOR1A,
        Parameters.BACKGROUND_COLOR,
        Parameters.MODEL_ANGLE_NAMED_ANGLE,
        Parameters.LOCUS_MODE_WITH_CD,

        "moveAndScaleShape",
        "moveAndScaleLocus"
) {
    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "shape_aspect_ratio", "this")
        applySetRefAction(model, "separation", "this")
        applySetRefAction(model, "thickness", "this")
        applySetRefAction(model, "length", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "phase", "this")
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), false)
        // Checks "moveAndScaleShape", the first option name passed to the base constructor, which
        // fits the ScaleAndPanShape mode used for the gestures above.
        addChecked("moveAndScaleShape")
    }
}
