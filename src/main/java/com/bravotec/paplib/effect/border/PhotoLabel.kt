/*
 * Builds the case file label effect as a four-stage filter chain. The pre-filter is blurred, and a
 * contour stage takes both the pre-filter and the blurred image with CONTOUR_COUNT and the default
 * paper and ink. A frame stage wraps the contour, and a text stage wraps the frame. The generator
 * returns the text filter, and init binds the seed to it and binds mode, separation and thickness
 * to the frame.
 */
package com.bravotec.paplib.effect.border

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.blur.GaussianBlurTwoPass3
import com.bravotec.paplib.filter.border.LabelFrameGL
import com.bravotec.paplib.filter.border.LabelTextGL
import com.bravotec.paplib.filter.structural.Contour
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils.MODE_0_10
import com.bravotec.paplib.ui.Parameters.Utils.RANDOMSEED
import com.bravotec.paplib.ui.Parameters.Utils.SEPARATION
import com.bravotec.paplib.ui.Parameters.Utils.THICKNESS
import com.bravotec.util.Generator

class PhotoLabel(model: Model, fragment: FragmentMain) : DynamicEffectType("Case File",
    Generator<Filter> {
        val blurred = GaussianBlurTwoPass3.create(model.preFilter, CONTOUR_SMOOTHING)
        val contour = Contour.create(model.preFilter, blurred, CONTOUR_COUNT, LabelFrameGL.DEFAULT_PAPER,
            LabelFrameGL.DEFAULT_INK)
        val frame = LabelFrameGL.create(contour)
        val text = LabelTextGL.create(frame, LabelFrameGL.DEFAULT_INK)
        /**
         * These ref names are what init targets, so "frame" has to match the target strings in
         * applySetRefAction and setAsDelegatedFilters.
         */
        text.addRef("contour", contour)
        text.addRef("frame", frame)
        text
    }, MODE_0_10, RANDOMSEED, SEPARATION, THICKNESS,
    "moveAndScale", "moveAndScaleShape") {

    companion object {
        const val CONTOUR_COUNT = 12
        const val CONTOUR_SMOOTHING = 5f
    }

    init {
        pictureReferential = PictureReferential.HEIGHT2

        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "mode", "frame")
        applySetRefAction(model, "separation", "frame")
        applySetRefAction(model, "thickness", "frame")

        setAsDelegatedFilters(DelegationMode.Window, "frame")
        add2xTranslationAndScaling(DelegationMode.Window, "offset_x", "offset_y", "scale_x", false, false)

        // Shape mode delegates to the same frame ref but drives model_x, model_y and model_scale
        // instead of the offset and scale_x keys.
        setAsDelegatedFilters(DelegationMode.ScaleAndPanShape, "frame")
        add2xTranslationAndScaling(DelegationMode.ScaleAndPanShape, "model_x", "model_y", "model_scale",
            false, false)

        addChecked("moveAndScale")
    }
}
