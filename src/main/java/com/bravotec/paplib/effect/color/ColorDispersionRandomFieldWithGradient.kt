/*
 * Builds a "Random Dispersion" variant that feeds a second image into the dispersion filter: the
 * generator loads a gradient asset, plugs it in as source2 and registers the loader under the ref
 * "load". The init block then links model values to these refs, adds window move and scale
 * gestures and marks the effect as pro.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.LoadImage
import com.bravotec.paplib.engine.DataProvider
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class ColorDispersionRandomFieldWithGradient(model : Model)
	: DynamicEffectType("Random Dispersion",
	Generator {
		val load = LoadImage()
		load.setArg("uri", Constant(DataProvider.getKey(DataProvider.Asset("gradients/grad0.png"))))
		val f = com.bravotec.paplib.filter.color.ColorDispersionRandomFieldWithGradient.create(model.preFilter, 10f, 1.5f)
		f.setArg("source2", load)
		f.addRef("load", load)
		f
	},
	Parameters.INTENSITY_RELATIVE, Parameters.RANDOMSEED, Parameters.GRADIENT_ITEM, "moveAndScale") {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "random", "this")
        // Targets the "load" ref instead of "this", so the gradient value goes to the image loader
        // registered in the generator.
        applySetRefAction(model, "gradient", "load")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }

}
