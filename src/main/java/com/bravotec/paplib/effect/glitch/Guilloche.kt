/*
 * Builds "Guilloche" as a three-stage chain: a Rosaces2GL pattern fed from the model's preFilter,
 * a DefectPap2GL stage over it, and a LumGradGL stage over that, which the generator returns as
 * the output. The last stage registers the first two under the ref names "rosaces" and "defect".
 * Init uses these names to send aspect_ratio to the pattern and random to the defect, to pan and
 * zoom the pattern in Window mode, and to move and scale the defect in ScaleAndPanShape mode.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.generator.Rosaces2GL
import com.bravotec.paplib.filter.glitch.DefectPap2GL
import com.bravotec.paplib.filter.statistical.LumGradGL
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.model.PictureReferential
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.ScaleAndPanShape
import com.bravotec.paplib.ui.FragmentMain.DelegationMode.Window
import com.bravotec.paplib.ui.Parameters.Utils
import com.bravotec.util.Generator
import kotlin.math.PI

class Guilloche(model: Model, fragment: FragmentMain) : DynamicEffectType(
	"Guilloche",
	Generator {
		val rosaces = Rosaces2GL.create(model.preFilter)

		rosaces.setArg("color2", Rosaces2GL.SCHEMA5_COLOR2)
		rosaces.setArg("aspect_ratio", DEFAULT_ASPECT_RATIO)

		rosaces.setArg("view_x", ROSACE_VIEW_X)
		rosaces.setArg("view_y", ROSACE_VIEW_Y)

		val defect = DefectPap2GL.create(rosaces)
		defect.setArg("mode", 6709)
		defect.setArg("model_x", DEFECT_X)
		defect.setArg("model_y", DEFECT_Y)
		defect.setArg("model_scale", DEFECT_SCALE)
		defect.setArg("model_angle", DEFECT_ANGLE)

		val lumGrad = LumGradGL.create(defect)
		lumGrad.setArg("mode", 0.0f)
		lumGrad.addRef("rosaces", rosaces)
		lumGrad.addRef("defect", defect)

		lumGrad
	},
	Utils.ASPECT_RATIO, Utils.RANDOMSEED, "moveAndScale", "moveAndScaleShape"
) {

	// These are the starting placements for the pattern view and the defect; DEFECT_ANGLE is PI /
	// 2, about 1.5708.
	companion object {
		const val ROSACE_VIEW_X = 1.1410882f
		const val ROSACE_VIEW_Y = 0.4709611f
		const val DEFAULT_ASPECT_RATIO = 0.8f

		const val DEFECT_Y = -4.2114263f
		const val DEFECT_X = 58.141922f
		const val DEFECT_SCALE = 3.691001f
		const val DEFECT_ANGLE = (PI / 2.0).toFloat()
	}

	init {
		pictureReferential = PictureReferential.HEIGHT2

		applySetRefAction(model, "aspect_ratio", "rosaces")
		applySetRefAction(model, "random", "defect")

		setAsDelegatedFilters(Window, "rosaces")

		add2xTranslation(Window, "view_x", "view_y", true, "view_scale", "view_angle")
		addScaling(Window, arrayOf("view_scale"), true)

		setAsDelegatedFilters(ScaleAndPanShape, "defect")

		add2xTranslationAndScaling(ScaleAndPanShape, "model_x", "model_y", "model_scale", false, false)

		addChecked("moveAndScaleShape")
	}
}
