/*
 * Same black-and-white channel mix as the unbounded variant but created with NORMALIZED instead of
 * UNBOUND; the display name, parameters, bound intensity and color keys and the setPro call all
 * match.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.ChannelDesaturateGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters.Utils.BLUE
import com.bravotec.paplib.ui.Parameters.Utils.GREEN
import com.bravotec.paplib.ui.Parameters.Utils.INTENSITY
import com.bravotec.paplib.ui.Parameters.Utils.RED

class BWChannelMixerNormalizedGL(model: Model) : DynamicEffectType(
    "Channel mix B&W",
    { ChannelDesaturateGL.create(model.preFilter, 100f, 0f, 20f, 100f, ChannelDesaturateGL.NORMALIZED) },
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
