/*
 * Builds the Spectrum Gradient effect on a GradientFromSourceGL filter whose input is a LoadImage
 * node reading the asset gradients/grad0.png. The factory registers that node on the filter under
 * the ref name "load". Init then binds the "gradient" model key to "load", while seven other keys
 * go to "this". Both gesture sets are registered, ScaleAndPanShape on the model_* keys and Window
 * on the view_* keys, and "moveAndScaleShape" is checked.
 */
package com.bravotec.paplib.effect.generator

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.engine.DataProvider
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.LoadImage
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.DISTORTION
import com.bravotec.paplib.ui.Parameters.Utils_2.GRADIENT_ITEM
import com.bravotec.paplib.ui.Parameters.Utils_2.HUE
import com.bravotec.paplib.ui.Parameters.Utils_2.POSTERIZE
import com.bravotec.paplib.ui.Parameters.Utils_2.VIEW_ANGLE

@Suppress("unused")
class GradientFromSourceGL(model: Model) : DynamicEffectType("Spectrum Gradient",
    { val load=  LoadImage().apply { setArg("uri",Constant(DataProvider.getKey(DataProvider.Asset("gradients/grad0.png")))) }
        com.bravotec.paplib.filter.generator.GradientFromSourceGL.create(load,0f,1f).apply { addRef("load",load)} },
    GRADIENT_ITEM, DISTORTION, VIEW_ANGLE, HUE,
    ASPECT_RATIO, POSTERIZE,
    "moveAndScale", "moveAndScaleShape"){
    init {
        applySetRefAction(model, "color", "this")
        applySetRefAction(model, "distortion", "this")
        applySetRefAction(model, "hue", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "posterize", "this")
        applySetRefAction(model, "aspect_ratio", "this")
        applySetRefAction(model, "gradient", "load")
        add2xTranslation(
            FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y",
            true, "model_scale", "model_angle"
        )
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(
            FragmentMain.DelegationMode.Window, "view_x", "view_y",
            true, "view_scale", "view_angle"
        )
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        addChecked("moveAndScaleShape")
    }
}
