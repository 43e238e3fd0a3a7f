/*
 * Builds the wireframe effect on a filter that takes two inputs: the model's pre-filter and a
 * blurred version of it. The Generator creates the blur, attaches it as "source2" and registers it
 * under the ref name "blur". init routes "blur" and "depth" to that ref and binds every other name
 * to "this". Gesture modes and the preview filter follow the same pattern as the other perspective
 * effects.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils_2.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils_2.BACKGROUND_IMAGE
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.DEPTH_MAP2
import com.bravotec.paplib.ui.Parameters.Utils_2.GLOW
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.MODE_0_10
import com.bravotec.paplib.ui.Parameters.Utils_2.RESOLUTION_AS_COUNT
import com.bravotec.paplib.ui.Parameters.Utils_2.SMOOTHING
import com.bravotec.paplib.ui.Parameters.Utils_2.THICKNESS
import com.bravotec.paplib.ui.Parameters.Utils_2.VIEW_ANGLE
import com.bravotec.util.Generator

class HeightMapWireframe3(model: Model) : DynamicEffectType(
        "Wireframe",
        Generator {
            /**
             * A blur of model.preFilter with strength 25f is requested through makeBlur each time
             * the Generator runs.
             */
            val blur = DynamicEffectType.makeBlur(model, model.preFilter, 25f)
            val f = com.bravotec.paplib.filter.perspective.HeightMapWireframe3.create(model.preFilter, 0f, 0f, 1f, 5f, 40f)
            /**
             * "source2" feeds the blurred image into the wireframe filter. addRef below registers
             * the same object under "blur" so init can target it by that name.
             */
            f.setArg("source2", blur)
            /**
             * This is set to 1 here, while HeightMapWireframeAsObject sets it to 0 for the same
             * filter class.
             */
            f.setArg("transparency_mode", 1)
            f.addRef("blur", blur)
            f
        },
        INTENSITY_RELATIVE,
        THICKNESS,
        GLOW,
        SMOOTHING,
        MODE_0_10,
        VIEW_ANGLE,
        DEPTH_MAP2,
        BACKGROUND_IMAGE,
        ASPECT_RATIO,
        COLOR1A,
        RESOLUTION_AS_COUNT,
        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation") {

    init {
        // "source" is bound to the filter itself. "blur" and "depth" then go to the ref added with
        // addRef("blur", blur) in the Generator. Keep these strings in step with that addRef name.
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "blur", "blur")
        applySetRefAction(model, "depth", "blur")
        // Every name not tied to the blur is bound to "this".
        listOf("intensity", "mode", "color", "count", "gamma", "phase", "thickness", "glow", "aspect_ratio")
            .forEach { applySetRefAction(model, it, "this") }
        add2xTranslation(DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(DelegationMode.Window, "view_x", "view_y",
                true, "view_scale")
        addScaling(DelegationMode.Window, arrayOf("view_scale"), true)
        addChecked("modelRotation") // initial mode we display
    }

    override fun getPreviewFilter(): Filter {
        // These are the same preview overrides as the other perspective effects, applied to the
        // copy rather than to filter.
        return filter.copy().apply {
            setArg("rotation_x", 0.1f)
            setArg("rotation_y", -0.4f)
            setArg("view_scale", 2.1f)
            setArg("intensity", 20f)
        }
    }
}
