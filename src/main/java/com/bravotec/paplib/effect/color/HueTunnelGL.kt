/*
 * Builds the hue tunnel effect by wrapping model.preFilter in a hue tunnel filter. It sends the
 * model's hue, intensity and saturation to that filter. An on-screen circular handle and
 * two-finger scale-and-pan gestures both move and scale the filter's shape through the same keys:
 * model_x, model_y and model_scale.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.util.CircularManipulator
import com.bravotec.util.Generator

class HueTunnelGL(model: Model, fragment: FragmentMain) : DynamicEffectType(
    "Hue tunnel", Generator { com.bravotec.paplib.filter.color.HueTunnelGL.create(model.preFilter, 100f) }, Parameters.INTENSITY,
    Parameters.SATURATION, Parameters.HUE_OFFSET, "moveAndScaleShape") {
    init {
        // The handle writes into the filter named "this" using the same three keys that the
        // gesture delegation below uses, so either input moves the same shape.
        val manip = CircularManipulator(fragment.objectLayerView2 ,this,
            "this", "model_x", "model_y", "model_scale")
        // The handle runs only while the effect is applied, and cancelling stops it so it no
        // longer edits the filter.
        applyAction(Runnable { manip.start() })
        cancelAction(Runnable { manip.stop() })
        setPictureReferential(PictureReferential.HEIGHT2)
        applySetRefAction(model, "hue", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "saturation", "this")
        add2xTranslationAndScaling(FragmentMain.DelegationMode.ScaleAndPanShape,
            "model_x","model_y", "model_scale", false, false)
        addChecked("moveAndScaleShape")
    }
}
