/*
 * Builds the "DuoTone" effect as a duotone filter over the model's pre-filter, starting from three
 * fixed numbers and Color.rgb(255, 80, 12), and links color, intensity, saturation and normalize
 * to it.
 */
package com.bravotec.paplib.effect.color

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.color.NToneGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class DuoToneGL(model : Model)
	: DynamicEffectType("DuoTone",
	Generator { NToneGL.createDuotone(model.preFilter, 100f, 15f, 100f, Color.rgb(255, 80, 12)) },
	Parameters.INTENSITY, Parameters.SATURATION, Parameters.NORMALIZE, Parameters.COLOR1A) {
	init {
		applySetRefAction(model, "color", "this")
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "saturation", "this")
		applySetRefAction(model, "normalize", "this")
	}
}
