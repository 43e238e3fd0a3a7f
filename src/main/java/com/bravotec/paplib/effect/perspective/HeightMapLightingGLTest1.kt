/*
 * Defines the "Height Map Test1 3D" effect type. It builds a single lighting height-map filter
 * from model.preFilter, with a Parameters list that adds lighting controls such as shadows,
 * smoothness and light source distance and angles. Nine filter arguments are routed to "this", and
 * the same three delegation modes map gestures onto the rotation, model and view arguments.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class HeightMapLightingGLTest1(model: Model) : DynamicEffectType("Height Map Test1 3D",
        Generator { com.bravotec.paplib.filter.perspective.HeightMapLightingGLTest1.create(model.preFilter, 0f, 0f, 1f, 5f) },
        Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.COLOR_SCHEME, Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.BACKGROUND_IMAGE,Parameters.Utils_2.ASPECT_RATIO, Parameters.Utils_2.AMBIENT_COLOR, Parameters.Utils_2.SOURCE_COLOR,
        Parameters.Utils_2.GAMMA, Parameters.Utils_2.SURFACE_SMOOTHNESS, Parameters.Utils_2.NORMAL_SMOOTHING, Parameters.Utils_2.SHADOWS, Parameters.Utils_2.SPECULAR,
        Parameters.Utils_2.LIGHT_SOURCE_DISTANCE, Parameters.Utils_2.LIGHT_SOURCE_ANGLE_X, Parameters.Utils_2.LIGHT_SOURCE_ANGLE_Y,
        "moveAndScale","moveAndScaleShape", "modelRotation") {
	
	// Gives the copy the shared preview pose (rotation 0.1 and -0.4, view_scale 2.1) and intensity
	// 20; the live filter is not touched.
	override fun getPreviewFilter(): Filter {
		return filter.copy().apply {
			setArg("rotation_x", 0.1f)
			setArg("rotation_y", -0.4f)
			setArg("view_scale", 2.1f)
			setArg("intensity", 20f)
		}
	}
	
	init {
		// All targets are "this", since this Generator creates no extra input filter or named ref.
		applySetRefAction(model,"source", "this")
		applySetRefAction(model,"intensity", "this")
		applySetRefAction(model,"color_scheme", "this")
		applySetRefAction(model,"color", "this")
		applySetRefAction(model,"gamma", "this")
		applySetRefAction(model,"phase", "this")
		applySetRefAction(model,"shadows", "this")
		applySetRefAction(model,"specular", "this")
		applySetRefAction(model,"aspect_ratio", "this")

		// The rotation and model pairs share model_scale for scaling; only Window translation also
		// takes true and "view_scale".
		add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
		addScaling( FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
		
		add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
		addScaling( FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
		
		add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
		addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
		
		// Matches the "modelRotation" string given in the Parameters list above.
		addChecked("modelRotation")
	}
}
