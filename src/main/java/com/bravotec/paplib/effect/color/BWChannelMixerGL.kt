/*
 * Builds a black-and-white channel-mix effect from the model's pre-filter in UNBOUND mode, with
 * intensity and red, green and blue sliders, binds the intensity and color keys and calls setPro.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.ChannelDesaturateGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters.Utils.BLUE
import com.bravotec.paplib.ui.Parameters.Utils.GREEN
import com.bravotec.paplib.ui.Parameters.Utils.INTENSITY
import com.bravotec.paplib.ui.Parameters.Utils.RED

class BWChannelMixerGL(model: Model) : DynamicEffectType(
    "Channel mix B&W",
    { ChannelDesaturateGL.create(model.preFilter, 100f, 0f, 20f, 100f, ChannelDesaturateGL.UNBOUND) },
    INTENSITY,
    RED,
    GREEN,
    BLUE
) {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "color", "this")
        setPro()
    }
}
