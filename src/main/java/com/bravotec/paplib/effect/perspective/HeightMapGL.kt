/*
 * Defines the "Height Map 3D" effect type, the plainest of these effects. It builds one filter
 * from model.preFilter with no extra blur input and routes five arguments to "this". It maps the
 * ModelRotation, ScaleAndPanShape and Window gestures onto the rotation, model position and view
 * arguments.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class HeightMapGL(model: Model) : DynamicEffectType("Height Map 3D",
        Generator { com.bravotec.paplib.filter.perspective.HeightMapGL.create(model.preFilter, 0f, 0f, 1f, 5f) },
        Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.COLOR_SCHEME, Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.DEPTH_MAP,Parameters.Utils_2.ASPECT_RATIO,
        "moveAndScale","moveAndScaleShape", "modelRotation") {
	
	// Returns a copy posed at rotation 0.1 and -0.4, with view_scale 2.1 and intensity 20, so the
	// filter itself keeps its settings.
	override fun getPreviewFilter(): Filter {
		return filter.copy().apply {
			setArg("rotation_x", 0.1f)
			setArg("rotation_y", -0.4f)
			setArg("view_scale", 2.1f)
			setArg("intensity", 20f)
		}
	}
	
	init {
		applySetRefAction(model,"source", "this")
		applySetRefAction(model,"intensity", "this")
		applySetRefAction(model,"color_scheme", "this")
		applySetRefAction(model,"phase", "this")
		applySetRefAction(model,"aspect_ratio", "this")

		// ModelRotation moves rotation_x/rotation_y and, like ScaleAndPanShape below, scales
		// model_scale.
		add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
		addScaling( FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)

		add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
		addScaling( FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

		add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
		addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

		addChecked("modelRotation")
	}
}
