/*
 * Defines Pixel Sort: the pre-filter is first scaled to a working resolution and then pixel
 * sorted. The scaled stage is registered as "scaled" so that the pixelCount binding drives it. The
 * final output is upscaled, and the preview uses a copy with a fixed intensity.
 */
package com.bravotec.paplib.effect.glitch

import com.bravotec.paplib.effect.DynamicEffectType
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.Filters
import com.bravotec.paplib.filter.ScaledImage
import com.bravotec.paplib.filter.progressive.PixelSortedImage
import com.bravotec.paplib.model.Model
import com.bravotec.paplib.ui.FragmentMain
import com.bravotec.paplib.ui.Parameters
import java.util.HashMap

class PixelSort(model: Model, fragment: FragmentMain) : DynamicEffectType("Pixel Sort",
    {

        val scaled: Filter = ScaledImage.createResolutionScaling(model.preFilter, 800)

        PixelSortedImage.create(scaled, 10.0f).also { it.addRef("scaled", scaled) }
    },

    Parameters.Utils_2.INTENSITY,
    Parameters.Utils_2.ANGLE_PRO,
    Parameters.Utils_2.RESOLUTION_2500,
    "draw",
    "countAsResolution"

) {
    init {
        applySetRefAction(model, "pixelCount", "scaled")
        // The phase binding also hooks the fragment's intensity control; getFilter is passed as a
        // lambda, so it is read whenever the fragment calls it rather than at construction.
        applySetRefAction(model, "phase", "this")
            .applyAction(fragment.setIntensityRef { getFilter() })
    }

    override fun getFinalizedFilter(): Filter {

        // Wraps the current filter in a rounded upscale for the exported result.
        return ScaledImage.createMaxRoundUpscale(getFilter())
    }

    override fun getPreviewFilter(): Filter? {

        // Returns null when there is no filter; otherwise it builds a copy whose intensity
        // argument is replaced by Constant(25.0f).
        return getFilter()?.let {
            val filterArgs =  HashMap<String, Filter>().apply {
                put("intensity", Constant(25.0f))
            }
            Filters.copyAndChangeArgs(it, filterArgs)
        }
    }
}
