/*
 * Defines the "Fractal Solid" effect type. Its Generator builds a perspective fractal filter from
 * model.preFilter, and the Parameters list says which controls the effect offers. The init block
 * passes each filter argument name to applySetRefAction with the target "this". It then pairs
 * three FragmentMain delegation modes with translation and scaling arguments. getPreviewFilter
 * works on a copy of the filter, giving it a fixed rotation and view scale for previews.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

/**
 * The trailing strings "moveAndScale", "moveAndScaleShape" and "modelRotation" follow the
 * Parameters constants. "modelRotation" is the same name the init block later passes to
 * addChecked.
 */
class FractalSolidSimplified(model: Model) : DynamicEffectType("Fractal Solid",
        Generator { com.bravotec.paplib.filter.perspective.FractalSolidSimplified.create(model.preFilter, 0f, 0f, 1f) },
        Parameters.Utils_2.COUNT_1_10,Parameters.Utils_2.ASPECT_RATIO,
        Parameters.Utils_2.MODE_0_4095,Parameters.Utils_2.COLOR_SCHEME, Parameters.Utils_2.SPECULAR, Parameters.Utils_2.VARIABILITY, Parameters.Utils_2.RANDOMSEED, Parameters.Utils_2.THICKNESS,
        Parameters.Utils_2.FOG,Parameters.Utils_2.GLOW_COLOR, Parameters.Utils_2.AMBIENT_COLOR, Parameters.Utils_2.SOURCE_COLOR, Parameters.Utils_2.TEXTURE_SCALE, Parameters.Utils_2.BACKGROUND_IMAGE,Parameters.Utils_2.BACKGROUND_MODE,Parameters.Utils_2.BACKGROUND_STYLE,
        Parameters.Utils_2.VIEW_ANGLE, Parameters.Utils_2.LIGHT_SOURCE_ANGLE_X, Parameters.Utils_2.LIGHT_SOURCE_ANGLE_Y, Parameters.Utils_2.GAMMA, "moveAndScale","moveAndScaleShape", "modelRotation") {
	
	// The settings go to the object returned by filter.copy(), not to filter itself. So the
	// preview pose (rotation 0.1 and -0.4, view_scale 2.1) leaves the effect's own arguments as
	// they were.
	override fun getPreviewFilter(): Filter {
		return filter.copy().apply {
			setArg("rotation_x", 0.1f)
			setArg("rotation_y", -0.4f)
			setArg("view_scale", 2.1f)
		}
	}
	
	init {
		// Every call here uses the target "this", because this Generator adds no named ref, unlike
		// the blur-based effects that also use "blur".
		applySetRefAction(model,"source", "this")
		applySetRefAction(model,"count", "this")
		applySetRefAction(model,"intensity", "this")
		applySetRefAction(model,"phase", "this")
		applySetRefAction(model,"reflectivity", "this")
		applySetRefAction(model,"background", "this")
		applySetRefAction(model,"thickness", "this")
		applySetRefAction(model,"balance", "this")
		applySetRefAction(model,"detail", "this")
		applySetRefAction(model,"gamma", "this")
		applySetRefAction(model,"phase", "this")
		applySetRefAction(model,"aspect_ratio", "this")
		applySetRefAction(model,"radius", "this")
		applySetRefAction(model,"scale", "this")
		applySetRefAction(model,"light", "this")
		applySetRefAction(model,"color", "this")
		applySetRefAction(model,"color_scheme", "this")
		applySetRefAction(model,"random", "this")
		applySetRefAction(model,"variability", "this")
		applySetRefAction(model,"specular", "this")
		applySetRefAction(model,"background", "this")
		applySetRefAction(model,"mode", "this")
		applySetRefAction(model,"glow", "this")
		applySetRefAction(model,"fog", "this")
		applySetRefAction(model,"shadows", "this")

		// ModelRotation and ScaleAndPanShape both scale the same model_scale argument. They differ
		// only in which pair gets the translation: rotation_x/rotation_y or model_x/model_y.
		add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
		addScaling( FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
		
		add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
		addScaling( FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
		
		// Only the Window mode's translation call gets the extra true and "view_scale" arguments,
		// and view_scale is also its scaling argument.
		add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
		addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
		
		addChecked("modelRotation")
		
		// Of the effects in this package listing, setPro is called only here.
		setPro()
	}
}
