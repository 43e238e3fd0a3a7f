package com.bravotec.paplib.ui

import android.view.View
import com.bravotec.gui.Toolbar
import com.bravotec.paplib.R
import com.bravotec.paplib.engine.DataProvider
import com.bravotec.paplib.ui.util.SelectorBuilder
import com.bravotec.gui.AndroidUtils
import com.bravotec.util.Bitmaps
import com.bravotec.util.Collections
import com.bravotec.util.TypedThunk1

/**
 * Holds no state; the companion's functions build and register the selector definitions for the
 * colour parameters.
 */
class Parameters
{
    companion object Utils
    {
        // Builds a selector item whose payload is the palette array itself, with a 200x100 preview
        // drawn from that palette.
        private fun paletteItem(name: String, palette: IntArray, value: Boolean = false) =
                SelectorBuilder.Item(palette,
                        name,
                        Bitmaps.makePaletteBitmapWithSpecialCases(palette, 200, 100),
                        value)

        // Registers the asset with the model's data provider and uses whatever putData returns as
        // the item payload. The preview is the asset bitmap scaled to 200x100.
        private fun gradientItem(main: FragmentMain, name: String, assetName: String, value: Boolean = false) =
                SelectorBuilder.Item(
                        main.activity.model.dataProvider.putData(DataProvider.Asset(assetName)),
                        name,
                        Bitmaps.scale(AndroidUtils.getBitmapFromAsset(main.getActivity(), assetName), 200, 100),
                        value)

        // Registers every colour-related selector with the given toolbar and placer. Each call
        // pairs a selector key with a reference group from getRef and a parameter name inside that
        // group.
        fun initColorParameters(fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>) {
            val m = fragment.model

            // apply makes the model the implicit receiver, so unqualified names such as getRef are
            // looked up on it before the enclosing scope.
            m.apply {
                // Red, green and blue share the "color" reference and differ only by parameter
                // name. Each runs from -100 to 100.
                Selectors.Utils.makeFloatSelector(RED, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_red), null,
                        getRef("color"),
                        "red",
                        R.drawable.ic_red_intensity,
                        false, false)

                Selectors.Utils.makeFloatSelector(GREEN, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_green), null,
                        getRef("color"),
                        "green",
                        R.drawable.ic_green_intensity,
                        false, false)

                Selectors.Utils.makeFloatSelector(BLUE, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_blue), null,
                        getRef("color"),
                        "blue",
                        R.drawable.ic_blue_intensity,
                        false, false)

                Selectors.Utils.makeFloatSelector(CONTRAST, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_contrast), null,
                        getRef("contrast"),
                        "contrast",
                        R.drawable.ic_action_contrast,
                        false, false, 1, false)

                Selectors.Utils.makeFloatSelector(SATURATION, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_saturation), null,
                        getRef("saturation"),
                        "saturation",
                        R.drawable.ic_action_saturation,
                        false, false, 1, false)

                // Uses the same "saturation" reference as SATURATION but writes "saturation2", so
                // the two selectors stay independent.
                Selectors.Utils.makeFloatSelector(SATURATION2, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_saturation), null,
                        getRef("saturation"),
                        "saturation2",
                        R.drawable.ic_action_saturation,
                        false, false, 1, false)

                Selectors.Utils.makeHueSelector(HUE, fragment, toolbar, placer,
                        fragment.getString(R.string.parameter_hue), null,
                        getRef("hue"),
                        "hue",
                        R.drawable.ic_hue,
                        false)

                // Shares the "hue" reference with HUE. The parameter name is the plural
                // "hue_offsets", which any lookup by name must match exactly.
                Selectors.Utils.makeHueSelector(HUE_OFFSET, fragment, toolbar, placer,
                        fragment.getString(R.string.parameter_hue_offset), null,
                        getRef("hue"),
                        "hue_offsets",
                        R.drawable.ic_hue,
                        false)

                // Starts at 0, not -100, unlike the red, green and blue selectors in the same
                // "color" group.
                Selectors.Utils.makeFloatSelector(COLOR_VARIABILITY, fragment, toolbar, placer, 500f, 0f, 100f,
                        fragment.activity.getString(R.string.parameter_color_variability), null,
                        getRef("color"),
                        "color_variability",
                        R.drawable.ic_hue_var,
                        false, false)

                // The only selector in this block that is declared with both a full and a short
                // label.
                Selectors.Utils.declareFloatSelector(DISPERSION, fragment, toolbar, placer, 500f, 0f, 100f,
                        fragment.activity.getString(R.string.parameter_dispersion),
                        fragment.activity.getString(R.string.parameter_dispersion_short),
                        getRef("dispersion"),
                        "dispersion",
                        R.drawable.ic_triangle,
                        false, false, 1, true)

                Selectors.Utils.declareFloatSelector(SCATTER, fragment, toolbar, placer, 500f, 0f, 100f,
                        fragment.activity.getString(R.string.parameter_scatter), null,
                        getRef("scatter"),
                        "scatter",
                        R.drawable.ic_triangle,
                        false, false, 1, true)

                Selectors.Utils.declareFloatSelector(FOG, fragment, toolbar, placer, 500f, 0f, 100f,
                        fragment.activity.getString(R.string.parameter_fog), null,
                        getRef("fog"),
                        "fog",
                        R.drawable.ic_triangle,
                        false, false, 1, true)

                // The parameter name "dampening" differs from the FALLOFF key and its label, so
                // lookups by name must use "dampening".
                Selectors.Utils.makeFloatSelector(FALLOFF, fragment, toolbar, placer, 500f, 0f, 100f,
                        fragment.activity.getString(R.string.parameter_falloff), null,
                        getRef("falloff"),
                        "dampening",
                        R.drawable.ic_dampening,
                        false, false, 1, false)

                // Patterns offered by the colour halftone mode selector
                val halftonePatterns = Collections.makeArrayList(
                        SelectorBuilder.Item("RGB_GRID",
                                "Grid RGB",
                                fragment.bitmapFromId(R.drawable.s_grid_points), false, false),
                        SelectorBuilder.Item("CIRCULAR_POINTS_RGB",
                                "Circular RGB",
                                fragment.bitmapFromId(R.drawable.s_circular), false, false),
                        SelectorBuilder.Item("WAVE_RGB",
                                "Wave RGB",
                                fragment.bitmapFromId(R.drawable.s_wave), false, false),

                        SelectorBuilder.Item("L3",
                                "L3",
                                fragment.bitmapFromId(R.drawable.s_wave), false, false),
                        SelectorBuilder.Item("MIXED_RGB",
                                "MIXED_RGB",
                                fragment.bitmapFromId(R.drawable.s_wave), false, false),
                        SelectorBuilder.Item("L6",
                                "L6",
                                fragment.bitmapFromId(R.drawable.s_wave), false, false)
                        )
                // The first argument of each item above is its payload, as in paletteItem. L3,
                // MIXED_RGB and L6 use their ids as labels and reuse the wave preview.
                Selectors.Utils.makeItemSelector(COLOR_HALFTONE_MODES, fragment, toolbar, placer,
                        fragment.getString(R.string.parameter_mode), null,
                        halftonePatterns!!,
                        getRef("halftone"),
                        "mode",
                        R.drawable.ic_mode_dial,
                        false)

                // Ranges from 5 to 15. It is the only float selector here whose first flag is
                // true.
                Selectors.Utils.makeFloatSelector(BLADE_COUNT, fragment, toolbar, placer, 500f, 5f, 15f,
                        fragment.activity.getString(R.string.parameter_blade_count),
                        fragment.activity.getString(R.string.parametershort_blade_count),
                        getRef("count"),
                        "count",
                        R.drawable.ic_diaphragm,
                        true, false, 1, true)

                // Shadows, midtones and highlights all write into the "hue" reference under
                // separate names. Each covers a full turn, from -180 to 180 degrees.
                Selectors.Utils.makeAngleInDegreesSelector(
                        SHADOWS_HUE_SHIFT, fragment, toolbar, placer,
                        -180f, 180f,
                        fragment.activity.getString(R.string.parameters_shadows), null,
                        getRef("hue"),
                        "shadows",
                        R.drawable.ic_intensity,
                        false)

                Selectors.Utils.makeAngleInDegreesSelector(
                        MIDTONES_HUE_SHIFT, fragment, toolbar, placer,
                        -180f, 180f,
                        fragment.activity.getString(R.string.parameters_midtones), null,
                        getRef("hue"),
                        "midtones",
                        R.drawable.ic_intensity_mid,
                        false)

                Selectors.Utils.makeAngleInDegreesSelector(
                        HIGHLIGHTS_HUE_SHIFT, fragment, toolbar, placer,
                        -180f, 180f,
                        fragment.activity.getString(R.string.parameters_highlights), null,
                        getRef("hue"),
                        "highlights",
                        R.drawable.ic_intensity_light,
                        false)

                // These declareFloatSelector calls pass one boolean fewer than the ones above
                // ("false, 1, false"), so the trailing flags do not line up positionally with the
                // earlier calls.
                Selectors.Utils.declareFloatSelector(SATURATION_IN, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_saturation_in),
                        fragment.activity.getString(R.string.parametershort_saturation_in),
                        getRef("saturation"),
                        "saturation",
                        R.drawable.ic_action_saturation,
                        false, 1, false)

                Selectors.Utils.declareFloatSelector(SATURATION_OUT, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_saturation_out),
                        fragment.activity.getString(R.string.parametershort_saturation_out),
                        getRef("saturation"),
                        "saturation2",
                        R.drawable.ic_action_saturation,
                        false, 1, false)

                // Contrast in and out range from -200 to 100, so they can go twice as far below
                // zero as above it.
                Selectors.Utils.declareFloatSelector(CONTRAST_IN, fragment, toolbar, placer, 500f, -200f, 100f,
                        fragment.activity.getString(R.string.parameter_contrast_in), null,
                        getRef("contrast"),
                        "contrast",
                        R.drawable.ic_action_contrast,
                        false, 1, false)

                Selectors.Utils.declareFloatSelector(CONTRAST_OUT, fragment, toolbar, placer, 500f, -200f, 100f,
                        fragment.activity.getString(R.string.parameter_contrast_out), null,
                        getRef("contrast"),
                        "contrast2",
                        R.drawable.ic_action_contrast,
                        false, 1, false)

                Selectors.Utils.declareFloatSelector(BRIGHTNESS_IN, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_brightness_in),
                        fragment.activity.getString(R.string.parametershort_brightness_in),
                        getRef("brightness"),
                        "brightness",
                        R.drawable.ic_action_luminosity,
                        false, 1, false)

                Selectors.Utils.declareFloatSelector(BRIGHTNESS_OUT, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_brightness_out),
                        fragment.activity.getString(R.string.parametershort_brightness_out),
                        getRef("brightness"),
                        "brightness2",
                        R.drawable.ic_action_luminosity,
                        false, 1, false)

                // Uses the parameter name "brightness", the same name BRIGHTNESS_IN uses in the
                // same reference.
                Selectors.Utils.declareFloatSelector(BRIGHTNESS_MUL, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_brightness), null,
                        getRef("brightness"),
                        "brightness",
                        R.drawable.ic_action_luminosity,
                        false, 1, false)

                // Reuses "saturation" under the "saturation" reference, the same pair as
                // SATURATION and SATURATION_IN.
                Selectors.Utils.declareFloatSelector(SATURATION_MUL, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_saturation), null,
                        getRef("saturation"),
                        "saturation",
                        R.drawable.ic_action_saturation,
                        false, 1, false)

                // A float selector from -100 to 100 that writes "hue", the same name HUE writes
                // through its hue selector.
                Selectors.Utils.declareFloatSelector(HUE_MUL, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_hue), null,
                        getRef("hue"),
                        "hue",
                        R.drawable.ic_hue,
                        false, 1, false)

                // Unlike the shadows, midtones and highlights angle selectors, the final flag here
                // is true.
                Selectors.Utils.declareAngleInDegreesSelector(HUE_SHIFT_IN, fragment, toolbar, placer, -180f, 180f,
                        fragment.activity.getString(R.string.parameters_hue_shift_in), null,
                        getRef("hue"),
                        "hue",
                        R.drawable.ic_hue,
                        true)

                // Pairs with HUE_SHIFT_IN through the separate name "hue2" in the same "hue"
                // reference.
                Selectors.Utils.declareAngleInDegreesSelector(HUE_SHIFT_OUT, fragment, toolbar, placer, -180f, 180f,
                        fragment.activity.getString(R.string.parameters_hue_shift_out), null,
                        getRef("hue"),
                        "hue2",
                        R.drawable.ic_hue,
                        true)
            }
        }
    }
}
