/*
 * Sets up a basic mirror over a locus. The supertype gets the model, the fragment, the caller's
 * name and a lambda that builds the filter from four flip flags. Window mode moves and scales
 * offset_x, offset_y and scale, while ScaleAndPanShape mode works on tex_x, tex_y and tex_scale.
 */
package com.bravotec.paplib.effect.mirror

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils

class BasicSymmetryWithLocusGL : LocusEffectType {

    /**
     * These are copies of the flags. The filter lambda captures the constructor parameters
     * instead, because instance members cannot be used in a super-call argument.
     */
    private val flipX1: Boolean
    private val flipX2: Boolean
    private val flipY1: Boolean
    private val flipY2: Boolean

    constructor(model: Model, fragment: FragmentMain, name: String, flipX1: Boolean, flipY1: Boolean, flipX2: Boolean, flipY2: Boolean) : super(model,
            fragment, name,
            {
                // Each filter built here gets aspect_ratio 0.8 through also before it is returned,
                // and the bound aspect_ratio argument can then replace it.
                model.preFilter.let { preFilter: Filter ->
                    com.bravotec.paplib.filter.mirror.BasicSymmetryWithLocusGL.create(preFilter,
                            true,
                            flipX1, flipY1, flipX2, flipY2).also { it.setArg("aspect_ratio", 0.8f) }
                }

            },
            Utils.ASPECT_RATIO, Utils.LOCUS_MODE_WITH_CD,
            "moveAndScale", "moveAndScaleShape", "moveAndScaleLocus") {

        this.flipX1 = flipX1
        this.flipY1 = flipY1
        this.flipX2 = flipX2
        this.flipY2 = flipY2

        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "phase", "this")

        addTranslationAndScaling(FragmentMain.DelegationMode.Window,  "offset_x", "offset_y", "scale", true, true)
        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "tex_x", "tex_y", true, "tex_scale")

        addScaling(FragmentMain.DelegationMode.Window, arrayOf("scale"), true)
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("tex_scale"), true)

        addChecked("moveAndScaleShape")
    }

}
