/*
 * Sets up the legacy wireframe effect on the HeightMapWireframeGL filter, with a blurred copy of
 * the model's pre-filter as a second input. The Generator builds the blur, passes it as "source2"
 * and registers it as ref "blur". init routes "blur" and "depth" to that ref, binds the rest to
 * "this", then wires the three gesture modes. Compared with the Wireframe effect, it uses the
 * COLOR_SCHEME and COUNT_1_1000 controls and sets no transparency_mode.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.BACKGROUND_IMAGE
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR_SCHEME
import com.bravotec.paplib.ui.Parameters.Utils_2.COUNT_1_1000
import com.bravotec.paplib.ui.Parameters.Utils_2.DEPTH_MAP2
import com.bravotec.paplib.ui.Parameters.Utils_2.GLOW
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.SMOOTHING
import com.bravotec.paplib.ui.Parameters.Utils_2.THICKNESS
import com.bravotec.paplib.ui.Parameters.Utils_2.VIEW_ANGLE
import com.bravotec.util.Generator

class HeightMapWireframeGL(model: Model) : DynamicEffectType(
        "Wireframe (legacy))",
        Generator {
            /**
             * The blur strength of 25f matches the Wireframe effect.
             */
            val blur = DynamicEffectType.makeBlur(model, model.preFilter, 25f)
            val f = com.bravotec.paplib.filter.perspective.HeightMapWireframeGL.create(model.preFilter, 0f, 0f, 1f, 5f, 40f)
            f.setArg("source2", blur)
            /**
             * "blur" is the ref name that init passes as the target for "blur" and "depth".
             */
            f.addRef("blur", blur)
            f
        },
        INTENSITY_RELATIVE,
        THICKNESS,
        GLOW,
        SMOOTHING,
        COLOR_SCHEME,
        VIEW_ANGLE,
        DEPTH_MAP2,
        BACKGROUND_IMAGE,
        ASPECT_RATIO,
        COLOR1A,
        COUNT_1_1000,
        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation") {

    init {
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "blur", "blur")
        applySetRefAction(model, "depth", "blur")
        // "color_scheme" stands where the Wireframe effect binds "mode", in line with the
        // COLOR_SCHEME control in the constructor.
        listOf("intensity", "color_scheme", "color", "count", "gamma", "phase", "thickness", "glow", "aspect_ratio")
                .forEach { applySetRefAction(model, it, "this") }
        add2xTranslation(DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(DelegationMode.Window, "view_x", "view_y",
                true, "view_scale")
        addScaling(DelegationMode.Window, arrayOf("view_scale"), true)
        // "modelRotation" is one of the three mode names given to the super constructor.
        addChecked("modelRotation") // initial mode we display
    }

    override fun getPreviewFilter(): Filter {
        // The preview overrides go to the copy, leaving filter's own arguments as they are.
        return filter.copy().apply {
            setArg("rotation_x", 0.1f)
            setArg("rotation_y", -0.4f)
            setArg("view_scale", 2.1f)
            setArg("intensity", 20f)
        }
    }
}
