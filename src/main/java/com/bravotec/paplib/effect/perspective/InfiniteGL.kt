/*
 * Registers a perspective effect labelled "Infinite 3D" whose filter comes from the perspective
 * InfiniteGL factory, applied to the model's preFilter. The constructor passes the label, a
 * Generator that builds the filter from the captured model, and the parameter list. init then
 * routes model argument names onto that filter and binds each gesture mode to the arguments it
 * moves. getPreviewFilter returns a tilted, zoomed copy for the thumbnail.
 */
package com.bravotec.paplib.effect.perspective

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import com.bravotec.util.Generator

class InfiniteGL(model: Model) : DynamicEffectType("Infinite 3D", Generator{
    createFilter(model)
}, Parameters.INTENSITY,
        Parameters.MODE_0_4095,
        Parameters.REFLECTIVITY,
        Parameters.RADIUS,
        Parameters.REGULARITY,
        Parameters.RANDOMSEED,
        Parameters.BACKGROUND_MODE,
        Parameters.VIEW_ANGLE,
        Parameters.ASPECT_RATIO,
        "moveAndScale",
        "moveAndScaleShape",
        "modelRotation") {

    companion object {
        private fun createFilter(model: Model): Filter {
            // The !! turns a null result from create into a NullPointerException, so the effect
            // cannot be built without a filter.
            return com.bravotec.paplib.filter.perspective.InfiniteGL.create(model.preFilter, 0f, 0f, 1f)!!
        }
    }

    init {
        // Every name in this block targets "this", the generated filter itself, not a separate
        // ref.
        applySetRefAction(model, "source", "this")
        applySetRefAction(model, "count", "this")
        applySetRefAction(model, "mode", "this")
        applySetRefAction(model, "intensity", "this")
        applySetRefAction(model, "reflectivity", "this")
        applySetRefAction(model, "background", "this")
        applySetRefAction(model, "phase", "this")
        applySetRefAction(model, "radius", "this")
        applySetRefAction(model, "regularity", "this")
        applySetRefAction(model, "random", "this")
        applySetRefAction(model, "aspect_ratio", "this")

        // Rotation and shape pan both finish with addScaling on "model_scale", so either gesture
        // mode zooms the same argument.
        add2xTranslation(FragmentMain.DelegationMode.ModelRotation, "rotation_x", "rotation_y")
        addScaling(FragmentMain.DelegationMode.ModelRotation, arrayOf("model_scale"), true)

        add2xTranslation(FragmentMain.DelegationMode.ScaleAndPanShape, "model_x", "model_y")
        addScaling(FragmentMain.DelegationMode.ScaleAndPanShape, arrayOf("model_scale"), true)

        // Only the window translation also passes true and "view_scale", the same argument that
        // the next line scales.
        add2xTranslation(FragmentMain.DelegationMode.Window, "view_x", "view_y", true, "view_scale")
        addScaling(FragmentMain.DelegationMode.Window, arrayOf("view_scale"), true)

        addChecked("moveAndScaleShape")

        setPro()
    }

    // The settings are made on the result of filter.copy(), not on filter, and that result is what
    // gets returned.
    override fun getPreviewFilter(): Filter {
        return filter.copy().apply {
            setArg("rotation_x", 0.1f)
            setArg("rotation_y", -0.4f)
            setArg("view_scale", 2.1f)
        }
    }
}
