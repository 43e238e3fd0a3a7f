/*
 * Defines the "Möbius Torus" effect. Its generator creates a MoebiusTorus filter from the model's
 * pre-filter and seeds colors, radius, count, texture scale and model scale before returning it.
 * The constructor list passes "offset" in place of "moveAndScaleShape". To match that, init wires
 * four delegation modes: model rotation, shape pan, texture offset and window. Every argument ref
 * targets the effect itself. The effect checks modelRotation and calls setPro, and it declares no
 * preview getter of its own.
 */
package com.bravotec.paplib.effect.perspective

import android.graphics.Color
import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.paplib.ui.Parameters.Utils.AMBIENT_COLOR
import com.bravotec.paplib.ui.Parameters.Utils.ANGLE
import com.bravotec.paplib.ui.Parameters.Utils.ASPECT_RATIO
import com.bravotec.paplib.ui.Parameters.Utils.BACKGROUND_IMAGE
import com.bravotec.paplib.ui.Parameters.Utils.BACKGROUND_MODE_EXT
import com.bravotec.paplib.ui.Parameters.Utils.COLOR3A_PRO
import com.bravotec.paplib.ui.Parameters.Utils.COLOR_SCHEME
import com.bravotec.paplib.ui.Parameters.Utils.COUNT_1_100
import com.bravotec.paplib.ui.Parameters.Utils.RADIUS
import com.bravotec.paplib.ui.Parameters.Utils.SOURCE_COLOR
import com.bravotec.paplib.ui.Parameters.Utils.SPECULAR
import com.bravotec.paplib.ui.Parameters.Utils.TEX_ANGLE
import com.bravotec.paplib.ui.Parameters.Utils.VIEW_ANGLE
import com.bravotec.util.Generator

class MoebiusTorus(model: Model) : DynamicEffectType("Möbius Torus",
        Generator {
            /**
             * The filter class is fully qualified because its simple name matches this effect
             * class.
             */
            val noa = com.bravotec.paplib.filter.perspective.MoebiusTorus.create(model.preFilter, 0f, 0f, 1f)
            /**
             * color1 and color2 start as dark gray and white. The radius starts at 15 and the
             * count at 4.
             */
            noa.setArg("color1", Color.DKGRAY)
            noa.setArg("color2", Color.WHITE)
            noa.setArg("radius", 15f)
            noa.setArg("count", 4f)
            /**
             * tex_scale 20 and model_scale 1.2 are the starting values for the arguments that the
             * Offset and model scaling gestures in init later change.
             */
            noa.setArg("tex_scale", 20f)
            noa.setArg("model_scale", 1.2f)
            return@Generator noa
        },
        RADIUS,
        COUNT_1_100,
        VIEW_ANGLE,
        TEX_ANGLE,
        ASPECT_RATIO,
        ANGLE,
        COLOR_SCHEME,
        COLOR3A_PRO,
        SOURCE_COLOR,
        AMBIENT_COLOR,
        Parameters.Utils.LIGHT_SOURCE_ANGLE_X,
        Parameters.Utils.LIGHT_SOURCE_ANGLE_Y,
        SPECULAR,
        BACKGROUND_IMAGE,
        BACKGROUND_MODE_EXT,
        "moveAndScale",
        "offset",
        "modelRotation") {

    init {
        // All thirteen refs target "this", because the generator registers no named sub-filter.
        this.applySetRefAction(model, "source", "this")
        this.applySetRefAction(model, "blend", "this")
        this.applySetRefAction(model, "count", "this")
        this.applySetRefAction(model, "intensity", "this")
        this.applySetRefAction(model, "reflectivity", "this")
        this.applySetRefAction(model, "background", "this")
        this.applySetRefAction(model, "phase", "this")
        this.applySetRefAction(model, "radius", "this")
        this.applySetRefAction(model, "aspect_ratio", "this")
        this.applySetRefAction(model, "color", "this")
        this.applySetRefAction(model, "color_scheme", "this")
        this.applySetRefAction(model, "shadows", "this")
        this.applySetRefAction(model, "specular", "this")
        this.add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        this.addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)
        this.add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        this.addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)
        // The Offset mode moves tex_x and tex_y and scales tex_scale. This is the pair that the
        // "offset" name in the constructor list stands beside.
        this.add2xTranslation(FragmentMain.DelegationMode.Offset, "tex_x", "tex_y", false, "tex_scale")
        this.addScaling(FragmentMain.DelegationMode.Offset, arrayOf("tex_scale"), true)
        this.add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        this.addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)
        // modelRotation is checked, even though model_x and model_y are also mapped under
        // ScaleAndPanShape.
        this.addChecked("modelRotation")

        this.setPro()
    }
}
