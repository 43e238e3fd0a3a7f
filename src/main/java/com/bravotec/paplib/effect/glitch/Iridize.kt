/*
 * Builds "Iridize" as a LocusEffectType. Its generator makes a stage with
 * DynamicEffectType.makeBlur from the model's preFilter and passes both the preFilter and that
 * stage into the filter.glitch Iridize class, registering the blur stage under "adjust". Init
 * sends blur to that stage and intensity, balance and mode to the Iridize stage.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.effect.LocusEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.util.Generator

class Iridize(model: Model, fragment: FragmentMain) : LocusEffectType(
	model, fragment,
	"Iridize",
	Generator {
		val blur = DynamicEffectType.makeBlur(model, model.preFilter, 15.0f)
		val iridize = com.bravotec.paplib.filter.glitch.Iridize.create(model.preFilter, blur, 25.0f, 0.0f)
		iridize.addRef("adjust", blur)
		iridize
	},
	Utils.BALANCE, Utils.SMOOTHING, if (fragment.model.settings.hasDev()) Utils.MODE_0_3455 else "", if (fragment.model.settings.hasDev()) Utils.MODE2_0_3455 else "", Utils.INTENSITY_RELATIVE, Utils.LOCUS_MODE_WITH_CD, "moveAndScaleLocus"
) {

	init {
		applySetRefAction(model, "intensity", "this")
		applySetRefAction(model, "balance", "this")
		applySetRefAction(model, "blur", "adjust")
		// The mode controls are listed in the constructor only when settings.hasDev() is true.
		applySetRefAction(model, "mode", "this")

		addChecked("moveAndScaleLocus")

		setPro()
	}
}
