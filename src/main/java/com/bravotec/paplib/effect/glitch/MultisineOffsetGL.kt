/*
 * Defines the "Vertical desync" effect on DynamicEffectType, which, unlike the locus effects here,
 * gets no fragment and only the "moveAndScale" mode. Its factory builds the multisine filter on
 * model.preFilter and wires in a second image input, a loader to which the gradient parameter is
 * bound.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.engine.DataProvider
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.LoadImage
import com.bravotec.paplib.filter.glitch.MultisineOffsetGL as MultisineOffsetGLFilter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters

class MultisineOffsetGL(model: Model) : DynamicEffectType(
    shortName = "Vertical desync",
    create = {
        val filter = MultisineOffsetGLFilter.create(model.preFilter, 45f, 0f, 0f, 40f)
        // Default gradient image, fed to the filter's second input
        val gradient = LoadImage()
        gradient.setArg("uri", Constant(DataProvider.getKey(DataProvider.Asset("gradients/grad0.png"))))
        filter.setArg("source2", gradient)
        filter.addRef("load", gradient)
        filter
    }, Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.DISPERSION, Parameters.Utils_2.GRADIENT_ITEM,
    "moveAndScale"
) {

    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "dispersion", "this")
        applySetRefAction(model, "gradient", "load")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
    }
}
