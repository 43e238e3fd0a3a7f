/*
 * Defines the "Blob 3D" effect type. It uses the same two-input setup as the sphere effect: the
 * main filter reads model.preFilter, and a makeBlur result from that same pre-filter is set as
 * "source2" and added as ref "blur". The init block routes "blur" and "depth" to that ref and the
 * rest to "this". Its Parameters list differs from the sphere effect, using COUNT_1_100 among
 * others.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class HeightMapGlitchy(model: Model) : DynamicEffectType("Blob 3D",
        Generator {
	        /**
	         * The blur is built first so it exists when it is set as source2 and added as a ref on
	         * the main filter.
	         */
	        val blur = DynamicEffectType.makeBlur(model, model.preFilter, 25f)
	        val f = com.bravotec.paplib.filter.perspective.HeightMapGlitchy.create(model.preFilter, 0f, 0f, 1f, 5f, 3f)
		f.setArg("source2", blur)
		/**
		 * This ref name is the target that the "blur" and "depth" calls in the init block refer
		 * to; renaming one side alone breaks the match.
		 */
		f.addRef("blur", blur)
	        f  },
        Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.SMOOTHING, Parameters.Utils_2.VIEW_ANGLE,
        Parameters.Utils_2.DEPTH_MAP2,Parameters.Utils_2.BACKGROUND_IMAGE,Parameters.Utils_2.ASPECT_RATIO,Parameters.Utils_2.COUNT_1_100, "moveAndScale","moveAndScaleShape", "modelRotation") {
	
	// Changes only the copy: rotation 0.1 and -0.4, view_scale 2.1 and intensity 20.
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
		// These two calls are the only ones whose target is "blur" rather than "this".
		applySetRefAction(model,"blur", "blur")
		applySetRefAction(model,"depth", "blur")
		applySetRefAction(model,"intensity", "this")
		applySetRefAction(model,"color_scheme", "this")
		applySetRefAction(model,"color", "this")
		applySetRefAction(model,"specular", "this")
		applySetRefAction(model,"count", "this")
		applySetRefAction(model,"gamma", "this")
		applySetRefAction(model,"phase", "this")
		applySetRefAction(model,"thickness", "this")
		applySetRefAction(model,"glow", "this")
		applySetRefAction(model,"aspect_ratio", "this")

		add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
		addScaling( FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
		
		add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
		addScaling( FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
		
		add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
		addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
		
		addChecked("modelRotation")
	}
}
