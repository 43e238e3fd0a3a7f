/*
 * Configures a wireframe effect shown as a standalone object, reusing the HeightMapWireframe3
 * filter class without a blur input. The Generator sets the object's colour, pose and scale
 * directly on the filter, so init binds every name, including "depth", to "this". getPreviewFilter
 * returns a copy with no overrides. Unlike the other perspective effects, it starts in the
 * "moveAndScale" mode.
 */
package com.bravotec.paplib.effect.perspective

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain.DelegationMode
import com.bravotec.paplib.ui.Parameters.Utils_2.BACKGROUND_IMAGE
import com.bravotec.paplib.ui.Parameters.Utils_2.COLOR1A
import com.bravotec.paplib.ui.Parameters.Utils_2.DEPTH_MAP
import com.bravotec.paplib.ui.Parameters.Utils_2.GLOW
import com.bravotec.paplib.ui.Parameters.Utils_2.INTENSITY_RELATIVE
import com.bravotec.paplib.ui.Parameters.Utils_2.MODE_0_10
import com.bravotec.paplib.ui.Parameters.Utils_2.RESOLUTION_AS_COUNT
import com.bravotec.paplib.ui.Parameters.Utils_2.THICKNESS
import com.bravotec.paplib.ui.Parameters.Utils_2.VIEW_ANGLE
import com.bravotec.util.Generator

class HeightMapWireframeAsObject(model: Model) : DynamicEffectType(
        "Wireframe Object",
        Generator {
            /**
             * This differs from the Wireframe effect's create call in the fourth number, 10f
             * instead of 5f.
             */
            val f = com.bravotec.paplib.filter.perspective.HeightMapWireframe3.create(model.preFilter, 0f, 0f, 1f, 10f, 40f)
            /**
             * The pre-filter is also passed as "source3". No "source2" or blur ref is set, so
             * nothing here can be routed to "blur".
             */
            f.setArg("source3", model.preFilter)
            /**
             * Color.rgb packs 150, 220, 255 into an ARGB int with full alpha.
             */
            f.setArg("color1", Color.rgb(150, 220, 255))
            /**
             * These pose and scale values are set on each generated filter, which is why
             * getPreviewFilter needs no overrides of its own.
             */
            f.setArg("view_scale", 1.0f)
            f.setArg("rotation_x", 0.6f)
            f.setArg("rotation_y", -1.1f)
            f.setArg("model_scale", 2.1f)
            /**
             * This is 0 here, versus 1 in the Wireframe effect built on the same filter class.
             */
            f.setArg("transparency_mode", 0)
            f
        },
        INTENSITY_RELATIVE,
        THICKNESS,
        GLOW,
        MODE_0_10,
        VIEW_ANGLE,
        DEPTH_MAP,
        BACKGROUND_IMAGE,
        COLOR1A,
        RESOLUTION_AS_COUNT,
        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation") {

    init {
        // "depth" is bound to "this" because this Generator registers no blur ref.
        listOf("source", "depth", "intensity", "mode", "color", "count", "gamma", "phase", "thickness", "glow", "aspect_ratio")
            .forEach { applySetRefAction(model, it, "this") }
        add2xTranslation(DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        add2xTranslation(DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        add2xTranslation(DelegationMode.Window, "view_x", "view_y",
                true, "view_scale")
        addScaling(DelegationMode.Window, arrayOf("view_scale"), true)
        addChecked("moveAndScale") // initial mode we display
    }

    override fun getPreviewFilter(): Filter {
        return filter.copy()
    }
}
