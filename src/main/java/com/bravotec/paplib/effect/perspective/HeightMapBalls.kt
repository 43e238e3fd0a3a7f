/*
 * Defines the "Sphere Surface" effect type, whose filter takes two inputs derived from the same
 * model.preFilter: the pre-filter itself and the filter returned by makeBlur. The blur filter is
 * set as the "source2" argument and also added under the ref name "blur". The init block then uses
 * that name as the target for the "blur" and "depth" arguments, while every other argument targets
 * "this". Gesture mappings follow the same three-mode layout as the other perspective effects.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class HeightMapBalls(model: Model) : DynamicEffectType("Sphere Surface",
        Generator {
	        /**
	         * The blur must be made before the main filter call finishes, because it is then set
	         * as source2 and added as a ref. The value 25f goes straight to makeBlur.
	         */
	        val blur = DynamicEffectType.makeBlur(model, model.preFilter, 25f)
	        val f = com.bravotec.paplib.filter.perspective.HeightMapBalls.create(model.preFilter, 0f, 0f, 1f, 8f, 120f)
		f.setArg("source2", blur)
		/**
		 * The ref name "blur" must stay equal to the target string passed to applySetRefAction
		 * below.
		 */
		f.addRef("blur", blur)
	        f },
        Parameters.Utils_2.INTENSITY_RELATIVE, Parameters.Utils_2.SMOOTHING, Parameters.Utils_2.VIEW_ANGLE,
        Parameters.Utils_2.DEPTH_MAP2,Parameters.Utils_2.BACKGROUND_IMAGE,Parameters.Utils_2.ASPECT_RATIO,Parameters.Utils_2.OBJECT_COLOR, Parameters.Utils_2.SOURCE_COLOR,
        Parameters.Utils_2.SPECULAR, Parameters.Utils_2.RESOLUTION_AS_COUNT, "moveAndScale","moveAndScaleShape", "modelRotation") {
	
	// Poses the copy like the other effects here, and also sets intensity to 20 on the copy only.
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
		// "blur" and "depth" are the only arguments routed to the ref the Generator added; all
		// others go to "this".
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
