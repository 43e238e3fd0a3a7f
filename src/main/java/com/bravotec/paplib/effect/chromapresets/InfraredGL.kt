/*
 * Builds an infrared preset: a channel mix of the model's pre-filter feeds a color adjustment, and
 * the intensity and color model keys are bound to this effect.
 */
package com.bravotec.paplib.effect.chromapresets

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.ChannelMixGL
import com.bravotec.paplib.filter.color.ColorAdjustGL
import com.bravotec.paplib.model.Model

class InfraredGL(model: Model) : DynamicEffectType("Infrared", {
        /**
         * The adjustment takes the channel mix as its input.
         */
        ColorAdjustGL.create(
            ChannelMixGL.create(
                model.preFilter,
                0.0f, 150.0f, 0.0f, 0.0f,
                0.0f, 150.0f, 0.0f, 75.0f,
                75.0f, ChannelMixGL.UNBOUND
            ),
            0.0f, 0.0f, 0.0f, 0.0f, 25.0f, 0.0f, 0.0f, 0.0f, 0.0f
        )
    }) {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "color", "this")
    }
}
