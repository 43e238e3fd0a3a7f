/*
 * Builds the locus-based "Dossier" effect: a palette-to-image step, starting on
 * PrintPalettes.GRAPHITE, feeds a gradient-map filter over the model's pre-filter and is
 * registered as the "palette" ref.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.filter.color.GradientMapGL
import com.bravotec.paplib.filter.palette.PaletteToImageJ
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.PrintPalettes
import com.bravotec.util.Generator

class Dossier(model : Model, fragment : FragmentMain)
	: LocusEffectType(model, fragment,
	"Dossier",
	Generator {
		val t0 = PaletteToImageJ()
		t0.setArg("palette", PrintPalettes.GRAPHITE)
		val t = GradientMapGL.create(model.preFilter, t0)
		t.addRef("palette", t0)
		t
	},
	Parameters.PALETTES_PRINT) {
	init {
		// Aims at the "palette" ref, so the chosen palette reaches the palette-to-image step
		// rather than the gradient map.
		applySetRefAction(model, "palette", "palette")
	}
}
