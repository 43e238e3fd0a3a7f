/*
 * Builds the locus-based "Random Dispersion" effect, whose generator wraps the model's pre-filter
 * in a random-field dispersion filter with fixed starting arguments. The init block links
 * intensity, phase and random to that filter, adds window translation and scaling on model_x,
 * model_y and model_scale, and marks the effect as pro.
 */
package com.bravotec.paplib.effect.color

import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class ColorDispersionRandomField(model : Model, fragment : FragmentMain)
	: LocusEffectType(model, fragment,
	"Random Dispersion",
	Generator { com.bravotec.paplib.filter.color.ColorDispersionRandomField.create(model.preFilter, 10f, 1.5f) },
	Parameters.INTENSITY_RELATIVE, Parameters.RANDOMSEED, Parameters.LOCUS_MODE_WITH_CD,
	"moveAndScale", "moveAndScaleLocus"
) {
    init {
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "random", "this")
        add2xTranslation(FragmentMain.DelegationMode.Window, "model_x", "model_y", true, "model_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("model_scale"), true)
        addChecked("moveAndScale")
        setPro()
    }
}
