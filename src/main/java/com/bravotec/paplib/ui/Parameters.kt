/*
 * Builds the selector definitions for a large set of effect parameters and names each one by a
 * string key. Both functions in the Utils_2 companion read fragment.model and look up filter
 * references by name with getRef. Each key then gets one Selectors.Utils factory call, which
 * receives the key, the fragment, toolbar and placer, labels from string resources, that
 * reference, a field name and a drawable. Palette, gradient, halftone, background, aspect-ratio
 * and locus choices are first gathered into SelectorBuilder.Item lists with preview bitmaps, so
 * both functions decode drawables and assets while they run. The nested Utils object forwards a
 * subset of the keys through getters, and the key strings are the only state the file holds.
 */
package com.bravotec.paplib.ui

import android.os.Bundle
import android.view.View
import com.bravotec.gui.AndroidUtils
import com.bravotec.gui.Toolbar
import com.bravotec.paplib.R
import com.bravotec.paplib.engine.DataProvider
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.LOCUS8MODES
import com.bravotec.paplib.filter.NamedFilter
import com.bravotec.paplib.filter.constants.Constants
import com.bravotec.paplib.filter.type.Array
import com.bravotec.paplib.filter.type.Integer
import com.bravotec.paplib.ui.util.SelectorBuilder
import com.bravotec.paplib.ui.util.ValueWithLocusDelegation
import com.bravotec.util.Bitmaps
import com.bravotec.util.Collections
import com.bravotec.util.TypedFunction0
import com.bravotec.util.TypedThunk1
import java.util.ArrayList

// String keys naming the effect parameters, exposed through the Utils_2 companion and, read-only,
// through the nested Utils object.
/**
 * This class holds no other state: everything else lives in the companion object, whose
 * functions build and register the selector definitions for the parameters.
 */
@Suppress("UNCHECKED_CAST")
class Parameters private constructor(val bundle: Bundle?, val debugName: String? = "") {
    /**
     * Code outside the class can reach only this constructor, because the primary one is private.
     * It passes a null bundle, so every instance made through it has bundle == null. debugName may
     * itself be null because the parameter is String?. The default value of the primary
     * constructor's debugName applies only to calls of the private constructor, which nothing here
     * makes.
     */
    constructor(debugName: String?) : this(null, debugName)

    /**
     * The keys are plain vals, not const, so they cannot be used where a compile-time constant is
     * required, such as annotation arguments. From Java they are reached through getters on
     * Parameters.Utils_2.
     *
     * Because the companion is named Utils_2, Kotlin callers write
     * Parameters.initGenericParameters(...), while Java callers go through
     * Parameters.Utils_2.initGenericParameters(...). Kotlin code that names Parameters.Utils
     * reaches the keys through the nested Utils object below.
     */
    companion object Utils_2 {
        // Each key is passed as the first argument of a registration call below. It is a separate
        // literal from the getRef name and the field name passed in the same call. For
        // ASPECT_RATIO all three happen to read aspect_ratio, so changing this string alone leaves
        // the reference lookup and the bound field untouched.
        val ASPECT_RATIO = "aspect_ratio"
        val SUB_ASPECT_RATIO = "sub_aspecct_ratio"
        // HUE and HUE_MUL are registered against the same hue reference and the same field, hue.
        // HUE goes through makeHueSelector in initColorParameters, and HUE_MUL goes through
        // declareFloatSelector bounded by -100f and 100f.
        val HUE = "hue"
        val HUE_MUL = "hue_mul"
        // CONTRAST, CONTRAST_IN and CONTRAST_OUT all use the contrast reference. CONTRAST and
        // CONTRAST_IN pass the field name contrast, and CONTRAST_OUT passes contrast2. The _IN and
        // _OUT keys take -200f as their lower float where CONTRAST takes -100f.
        val CONTRAST = "contrast"
        val SATURATION = "saturation"
        // SATURATION2 reuses the label and reference of SATURATION but passes field saturation2.
        // SATURATION_OUT passes that same field. SATURATION_IN and SATURATION_MUL pass saturation,
        // like SATURATION.
        val SATURATION2 = "saturation2"
        val SATURATION_MUL = "saturation_mul"
        // FALLOFF is registered on the falloff reference but with the field name dampening.
        // DAMPENING passes the same field name on the dampening reference, so the two
        // registrations differ in the reference name they look up.
        val FALLOFF = "falloff"
        // INTENSITY, INTENSITY_RELATIVE and INTENSITY_RELATIVE_D all pass the intensity reference
        // with field intensity. They differ in their bounds, 0f..100f against -100f..100f, and in
        // the factory used. INTENSITY1 to INTENSITY5 share the reference, but each passes its own
        // numbered field.
        val INTENSITY = "intensity"
        val INTENSITY1 = "intensity1"
        val INTENSITY2 = "intensity2"
        val INTENSITY3 = "intensity3"
        val INTENSITY4 = "intensity4"
        val INTENSITY5 = "intensity5"
        // BALANCE and BALANCE_D pass the same reference, field, label, drawable and -100f..100f
        // bounds. BALANCE goes through makeFloatSelector with four trailing arguments, and
        // BALANCE_D goes through declareFloatSelector with three.
        val BALANCE = "balance"
        val DISTORTION = "distortion"
        // DAMPENING and DAMPENING_RELATIVE share the dampening reference and field. They differ
        // only in their lower float, 0f against -100f.
        val DAMPENING = "dampening"
        val DAMPENING_RELATIVE = "dampening_relative"
        val PERTURBATION = "perturbation"
        // The constant is spelled without an underscore, while both its string and the field name
        // passed at registration are random_seed. Its registration is the only one in the file
        // that passes 3000f as the first float.
        val RANDOMSEED = "random_seed"
        val VARIABILITY = "variability"
        val REGULARITY = "regularity"
        val ROUNDEDNESS = "roundedness"
        val HARDNESS = "hardness"
        val DETAIL = "detail"
        // RADIUS, DETAIL and BLUR_RADIUS all bind field radius on the radius reference over
        // 0f..100f. DETAIL differs by going through declareFloatSelector and by its label, and
        // BLUR_RADIUS differs only by label. RADIUS_VARIABILITY shares the reference but binds
        // radius_variability.
        val RADIUS = "radius"
        val RADIUS_VARIABILITY = "radius_variability"
        // COLOR_VARIABILITY is registered in initColorParameters on the color reference, the one
        // RED, GREEN and BLUE also use. It binds field color_variability with bounds 0f..100f.
        val COLOR_VARIABILITY = "color_variability"
        // DISPERSION, SCATTER and FOG are declared in initColorParameters. Each uses a reference
        // named like its field, 0f..100f, the triangle drawable and a final true. Of the three,
        // only DISPERSION passes a short label.
        val DISPERSION = "dispersion"
        val SCATTER = "scatter"
        val FOG = "fog"
        val COLOR_SCHEME = "color_scheme"
        val BACKGROUND_STYLE = "background_style"
        val GLOW = "glow"
        // The BLUR and SMOOTHING registrations match in everything but key and label resource:
        // blur reference, field blur, 0f..100f and the blur drawable. BLUR_BACKGROUND uses the
        // same reference but binds field intensity.
        val BLUR = "blur"
        val SMOOTHING = "smoothing"
        val BLUR_RADIUS = "blur_radius"
        val INTENSITY_RELATIVE = "intensity_relative"
        val VIGNETTING = "vignetting"
        val TOLERANCE = "tolerance"
        val NORMALIZE = "normalize"
        // This key registers the item selector whose values are the strings RGB_GRID,
        // CIRCULAR_POINTS_RGB, WAVE_RGB, L3, MIXED_RGB and L6, bound to field mode on the halftone
        // reference.
        val COLOR_HALFTONE_MODES = "color_halftone_modes"
        // The radian angle keys split over two references. ANGLE, ANGLE_PRO, ANGLE2_PRO,
        // MODEL_ANGLE, MODEL_ANGLE_NAMED_ANGLE and TEX_ANGLE use phase, while ANGLE_ANGLE and
        // VIEW_ANGLE use angle. All of them span (-Math.PI).toFloat() to Math.PI.toFloat(), that
        // is -3.1415927f to 3.1415927f.
        val ANGLE_ANGLE = "angle_angle"
        val VIEW_ANGLE = "view_angle"
        val MODEL_ANGLE = "model_angle"
        // MODEL_ANGLE_NAMED_ANGLE and MODEL_ANGLE both bind field model_angle on the phase
        // reference. The first goes through makeAngleInRadiansSelector with the angle label, and
        // the second goes through declareAngleInRadiansSelector with the rotation label.
        val MODEL_ANGLE_NAMED_ANGLE = "model_angle_named_angle"
        // TEX_ANGLE is passed twice in its registration, once as the key and once as the field
        // name. Changing this string therefore also changes the field it binds.
        val TEX_ANGLE = "tex_angle"
        val ANGLE = "angle"
        val ANGLE_PRO = "angle_pro"
        val ANGLE2_PRO = "angle2_pro"
        // PERSPECTIVE is the only radian key bounded by half of π. The lower bound, 0 - (Math.PI /
        // 2).toFloat(), is an Int minus a Float and gives -1.5707964f; the upper bound is
        // 1.5707964f.
        val PERSPECTIVE = "perspective"
        // RESOLUTION_AS_COUNT and RESOLUTION_AS_COUNT_1000 bind field count on the count
        // reference, with bounds 4f..400f and 4f..1000f. The COUNT_ keys, LEVELS, SPIKE_COUNT and
        // BLADE_COUNT use that same pair. RESOLUTION_2500 instead binds field resolution on the
        // pixelCount reference with 4f..2500f.
        val RESOLUTION_AS_COUNT = "resolution_as_count"
        val RESOLUTION_AS_COUNT_1000 = "resolution_as_count_1000"
        val RESOLUTION_2500 = "resolution_2500"
        val BLUR_BACKGROUND = "blur_background"
        // The stored strings for COUNT_1_10, COUNT_1_32, COUNT_1_100, COUNT_1_1000 and
        // COUNT_1_10000 end in b, while COUNT_1_10_PRO's does not. The registration receives the
        // string, not the constant's name.
        val COUNT_1_10 = "count_1_10b"
        val COUNT_1_10_PRO = "count_1_10_pro"
        val COUNT_1_32 = "count_1_32b"
        val COUNT_1_100 = "count_1_100b"
        val COUNT_1_1000 = "count_1_1000b"
        val COUNT_1_10000 = "count_1_10000b"
        // MODE_0_10, MODE_0_4095, MODE_0_8191 and MODE_0_3455 all bind field mode on the mode
        // reference, like MODE and TILE_MODE. Their upper bounds are 10f, 4095f, 8191f and 3455f,
        // and their first float is 500f, 12000f, 24000f and 8000f. MODE2_0_3455 keeps 0f..3455f
        // and 8000f but binds field mode2.
        val MODE_0_10 = "mode_0_10"
        val MODE_0_4095 = "mode_0_4095"
        val MODE_0_8191 = "mode_0_8191"
        val MODE_0_3455 = "mode_0_3455"
        val MODE2_0_3455 = "mode2_0_3455"
        val BLEND = "blend"
        // BLADE_COUNT is registered in initColorParameters, not in initGenericParameters. It uses
        // bounds 5f..15f with field count on the count reference.
        val BLADE_COUNT = "blade_count"
        val SPIKE_COUNT = "spike_count"
        // LIGHT_SOURCE_ANGLE runs from 0f to (Math.PI * 2).toFloat(), which is 6.2831855f, on its
        // own light_source_angle reference. LIGHT_SOURCE_ANGLE_X and LIGHT_SOURCE_ANGLE_Y instead
        // span -π..π on the shadows reference.
        val LIGHT_SOURCE_ANGLE = "light_source_angle"
        val LIGHT_SOURCE_ANGLE_X = "light_source_angle_x"
        val LIGHT_SOURCE_ANGLE_Y = "light_source_angle_y"
        // RED, GREEN and BLUE share the color reference and pass 500f, -100f and 100f. They differ
        // in field name, label and drawable.
        val RED = "red"
        val GREEN = "green"
        val BLUE = "blue"
        val LIGHT_SOURCE_DISTANCE = "light_source_distance"
        val SURFACE_SMOOTHNESS = "surface_smoothness"
        val NORMAL_SMOOTHING = "normal_smoothing"
        // SHADOWS, SURFACE_SMOOTHNESS, NORMAL_SMOOTHING, LIGHT_SOURCE_ANGLE_X,
        // LIGHT_SOURCE_ANGLE_Y and LIGHT_SOURCE_DISTANCE all register on the shadows reference,
        // each binding a field with the same text as its key string.
        val SHADOWS = "shadows"
        // The three tonal hue shifts use makeAngleInDegreesSelector over -180f..180f on the hue
        // reference, with fields shadows, midtones and highlights. SHADOWS above is a different
        // key that binds field shadows on the shadows reference.
        val SHADOWS_HUE_SHIFT = "shadows_hue_shift"
        val MIDTONES_HUE_SHIFT = "midtones_hue_shift"
        val HIGHLIGHTS_HUE_SHIFT = "highlights_hue_shift"
        val SATURATION_IN = "saturation_in"
        val SATURATION_OUT = "saturation_out"
        val CONTRAST_IN = "contrast_in"
        val CONTRAST_OUT = "contrast_out"
        // HUE_SHIFT_IN and HUE_SHIFT_OUT use declareAngleInDegreesSelector over -180f..180f on the
        // hue reference, with fields hue and hue2 and a final true. The tonal shifts pass false in
        // that position.
        val HUE_SHIFT_IN = "hue_shift_in"
        val HUE_SHIFT_OUT = "hue_shift_out"
        // HUE_OFFSET goes through makeHueSelector like HUE and on the same reference, but binds
        // field hue_offsets.
        val HUE_OFFSET = "hue_offset"
        // BRIGHTNESS_MUL and BRIGHTNESS_IN both bind field brightness on the brightness reference
        // with -100f..100f. BRIGHTNESS_OUT binds brightness2.
        val BRIGHTNESS_MUL = "brightness_mul"
        val BRIGHTNESS_IN = "brightness_in"
        val BRIGHTNESS_OUT = "brightness_out"
        // LENGTH, HEIGHT and THICKNESS each have a reference and field of their own name and
        // bounds 0f..100f. SEPARATION reuses the thickness drawable but has its own separation
        // reference and field.
        val LENGTH = "length"
        val HEIGHT = "height"
        val THICKNESS = "thickness"
        val SEPARATION = "separation"
        // PIXELATION is declared on the pixelation reference over -100f..100f. Its field name,
        // lowres_color_bleed, shares no text with the key string.
        val PIXELATION = "pixelation"
        // DISPLACEMENT_FIELD, DEPTH_MAP and COLOR_FIELD register bookmark selectors on the source
        // reference with field source2. BACKGROUND_IMAGE uses the same reference with field
        // source3, and DEPTH_MAP2 uses the depth reference with field source.
        val DISPLACEMENT_FIELD = "displacement_field"
        val COLOR_FIELD = "color_field"
        val DEPTH_MAP = "depth_map"
        // The keys from here on are read by the effects too, through Utils_2 and Utils.
        val DEPTH_MAP2 = "depth_map2"
        val BACKGROUND_IMAGE = "background_image"
        // BACKGROUND_MODE and BACKGROUND_MODE_EXT bind field background_mode on the background
        // reference. The _EXT list holds the same three Constants items plus Constants.FIXED.
        // BACKGROUND_STYLE shares the reference but binds field background_style.
        val BACKGROUND_MODE = "background_mode"
        val BACKGROUND_MODE_EXT = "background_mode_ext"
        // JULIANESS binds field transition on the transition reference, over 0f..100f with 1000f
        // as its first float.
        val JULIANESS = "julianess"
        // Both POWER and POWER_RELATIVE pass the upper-case field name POWER, which is a separate
        // literal from the key string power.
        val POWER = "power"
        val POWER_RELATIVE = "power_relative"
        val OFFSET1D = "offset1d"
        // POSTERIZE is bounded by 2f and 256f on the posterize reference. The field name it
        // passes, posterize_cout, is a separate literal from the key string.
        val POSTERIZE = "posterize"
        // COLOR1A to COLOR4A bind fields color1 to color4 on the color reference through
        // makeMultiModeColorSelector, with a final false. The _PRO keys bind the same four fields
        // through declareMultiModeColorSelector, with a final true.
        val COLOR1A = "color1a"
        val COLOR2A = "color2a"
        val COLOR3A = "color3a"
        val COLOR4A = "color4a"
        val COLOR1A_PRO = "color1a_pro"
        val COLOR2A_PRO = "color2a_pro"
        val COLOR3A_PRO = "color3a_pro"
        val COLOR4A_PRO = "color4a_pro"

        // AMBIENT_COLOR, SOURCE_COLOR, OBJECT_COLOR and GLOW_COLOR bind color1 to color4 on the
        // color reference, the same fields as COLOR1A to COLOR4A. BACKGROUND_COLOR alone binds
        // color5.
        val AMBIENT_COLOR = "ambient_color"
        val SOURCE_COLOR = "source_color"
        val OBJECT_COLOR = "object_color"
        val GLOW_COLOR = "glow_color"
        val BACKGROUND_COLOR = "background_color"

        // GAMMA and SPECULAR are declared with three trailing arguments ending in true. GAMMA
        // spans -100f..100f, and SPECULAR spans 0f..100f with a short label.
        val GAMMA = "gamma"
        val SPECULAR = "specular"
        val MODE = "mode"
        // DITHERING, SCANLINES and COVERAGE are the last three registrations in
        // initGenericParameters. Each uses a reference named like its field, 0f..100f, and three
        // trailing arguments ending in false.
        val DITHERING = "dithering"

        // PALETTES, PALETTES_EMPHASIZE, PALETTES_EMPHASIZE_GLITCH and PALETTES_8BIT all bind field
        // palette on the palette reference and differ in the item list they offer. The three later
        // keys also pass false and a trailing lambda.
        val PALETTES = "palettes"
        val PALETTES_EMPHASIZE = "palettes_emphasize"
        val PALETTES_EMPHASIZE_GLITCH = "palettes_emphasize_glitch"
        val PALETTES_8BIT = "palettes_8bit"
        // GRADIENT_ITEM binds field uri on the gradient reference. Its items carry whatever values
        // putData returned for the gradient assets.
        val GRADIENT_ITEM = "gradient_item"

        // LEFT, RIGHT, TOP and BOTTOM bind fields of those names on the border reference, each
        // over 0f..100f with a matching drawable.
        val LEFT = "left"
        val RIGHT = "right"
        val TOP = "top"
        val BOTTOM = "bottom"

        // LEVELS passes 200f, 1f and 6f on the count reference with field count. 200f is the
        // smallest first float passed to any float selector in this file.
        val LEVELS = "levels"
        // TILE_MODE binds field mode on the mode reference with bounds 1f..15f, the same reference
        // and field the MODE keys use.
        val TILE_MODE = "tile_mode"

        val REFLECTIVITY = "reflectivity"

        // LOCUS_MODE, LOCUS_MODE_WITH_CD and LOCUS_MODE8 all bind field locus_mode on the locus
        // reference and differ in their item lists. Only LOCUS_MODE8's list has the same contents
        // whatever the value of LOCUS8MODES.
        val LOCUS_MODE = "locus_mode"
        val LOCUS_MODE_WITH_CD = "locus_mode_with_cd"
        val LOCUS_MODE8 = "locus_mode_with_cd"

        // TEXTURE_SCALE and TEXTURE_SCALE_AS_SCALE share the scale reference, bounds 0.01f..100f
        // and a short label, but bind tex_scale and scale respectively. SCALE_X and SCALE_Y use
        // the same reference with fields scale_x and scale_y over -100f..100f.
        val TEXTURE_SCALE = "texture_scale"
        val TEXTURE_SCALE_AS_SCALE = "texture_scale_as_scale"

        val SCALE_X = "scale_x"
        val SCALE_Y = "scale_y"

        val SCANLINES = "scanlines"
        val COVERAGE = "coverage"
        // This string ends in an upper-case D, unlike the other keys. Its registration matches
        // INTENSITY_RELATIVE's reference, field and bounds but goes through declareFloatSelector
        // with three trailing arguments.
        val INTENSITY_RELATIVE_D = "intensity_relative_D"
        val BALANCE_D = "balance_D"

        // Wraps a colour array as a selector item: the array is the item's value and name is its
        // label. The preview bitmap comes from Bitmaps.makePaletteBitmapWithSpecialCases with 200
        // and 100, the same pair gradientItem passes to Bitmaps.scale. The bitmap is rendered when
        // the item is built, so each paletteItem call in initGenericParameters draws one preview
        // before any selector is registered. The optional flag defaults to false and is forwarded
        // as the Item's fourth argument.
        private fun paletteItem(name: String, palette: IntArray, value: Boolean = false) =
                SelectorBuilder.Item(palette,
                        name,
                        Bitmaps.makePaletteBitmapWithSpecialCases(palette, 200, 100),
                        value)

        // Registers the asset with the activity model's dataProvider through
        // putData(DataProvider.Asset(assetName)) and uses the returned value as the item's value.
        // The preview is the asset decoded by AndroidUtils.getBitmapFromAsset, then passed to
        // Bitmaps.scale with 200 and 100. Both steps happen at construction, so each call performs
        // one putData and one asset decode, and main.activity and its model must be reachable at
        // that moment.
        private fun gradientItem(main: FragmentMain, name: String, assetName: String, value: Boolean = false) =
                SelectorBuilder.Item(
                        main.activity.model.dataProvider.putData(DataProvider.Asset(assetName)),
                        name,
                        Bitmaps.scale(AndroidUtils.getBitmapFromAsset(main.getActivity(), assetName), 200, 100),
                        value)

        // Registers the colour-adjustment selectors: RGB channels, contrast, saturation, hue, the
        // dispersion, scatter and fog floats, halftone modes, blade count, and the tonal and
        // in/out shifts. Every reference here comes from a bare getRef with no cast, whereas
        // initGenericParameters casts each reference to Filter. The halftone list is the only item
        // list built here, and it loads drawables through fragment.bitmapFromId before
        // makeItemSelector runs.
        fun initColorParameters(fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>) {
            val m = fragment.model

            // apply makes the model the receiver, so each bare getRef below resolves to the
            // model's getRef. The block's result, the model itself, is discarded.
            m.apply {
                // This call ends with two booleans and no trailing 1 and boolean, unlike CONTRAST
                // below, so makeFloatSelector's remaining parameters come from its defaults or
                // another overload. GREEN, BLUE and COLOR_VARIABILITY end the same way.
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

                // From here on, most float calls append a 1 and a further boolean after the two
                // flags. For CONTRAST, SATURATION and SATURATION2 that boolean is false, and the
                // short label is null.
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

                Selectors.Utils.makeFloatSelector(SATURATION2, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_saturation), null,
                        getRef("saturation"),
                        "saturation2",
                        R.drawable.ic_action_saturation,
                        false, false, 1, false)

                // makeHueSelector takes no bounding floats, unlike the float and angle factories.
                // The label comes from fragment.getString rather than fragment.activity.getString,
                // and it is read from an R.string id in the same way.
                Selectors.Utils.makeHueSelector(HUE, fragment, toolbar, placer,
                        fragment.getString(R.string.parameter_hue), null,
                        getRef("hue"),
                        "hue",
                        R.drawable.ic_hue,
                        false)

                Selectors.Utils.makeHueSelector(HUE_OFFSET, fragment, toolbar, placer,
                        fragment.getString(R.string.parameter_hue_offset), null,
                        getRef("hue"),
                        "hue_offsets",
                        R.drawable.ic_hue,
                        false)

                Selectors.Utils.makeFloatSelector(COLOR_VARIABILITY, fragment, toolbar, placer, 500f, 0f, 100f,
                        fragment.activity.getString(R.string.parameter_color_variability), null,
                        getRef("color"),
                        "color_variability",
                        R.drawable.ic_hue_var,
                        false, false)

                // This is the first declareFloatSelector call in the function. It passes a second
                // label from a _short resource where the neighbouring calls pass null, and it ends
                // with 1 and true.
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

                // The registration binds field dampening on the falloff reference and reuses the
                // dampening drawable, so the text that differs from the DAMPENING key is the
                // reference name and the label.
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
                // The !! turns a null result from Collections.makeArrayList into a
                // NullPointerException here. The other item lists in the file are passed without
                // it.
                Selectors.Utils.makeItemSelector(COLOR_HALFTONE_MODES, fragment, toolbar, placer,
                        fragment.getString(R.string.parameter_mode), null,
                        halftonePatterns!!,
                        getRef("halftone"),
                        "mode",
                        R.drawable.ic_mode_dial,
                        false)

                // BLADE_COUNT takes its short label from a parametershort_ resource. Its first
                // flag is true, and it ends with 1 and true, like the dispersion group.
                Selectors.Utils.makeFloatSelector(BLADE_COUNT, fragment, toolbar, placer, 500f, 5f, 15f,
                        fragment.activity.getString(R.string.parameter_blade_count),
                        fragment.activity.getString(R.string.parametershort_blade_count),
                        getRef("count"),
                        "count",
                        R.drawable.ic_diaphragm,
                        true, false, 1, true)

                // The degree-based factory takes -180f and 180f directly. The radian selectors in
                // initGenericParameters instead pass values converted from Math.PI.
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

                // This call passes three trailing arguments, false, 1 and false, one fewer than
                // CONTRAST above, so overload resolution picks a different declareFloatSelector
                // signature. Every call from here to the end of initColorParameters keeps this
                // shorter form.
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

                // CONTRAST_IN and CONTRAST_OUT start at -200f, so their span, 300 units, is wider
                // below zero than above. CONTRAST, on the same reference, spans -100f..100f.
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

                // BRIGHTNESS_MUL binds the same brightness field as BRIGHTNESS_IN, with the same
                // bounds, but uses the plain brightness label and no short label.
                Selectors.Utils.declareFloatSelector(BRIGHTNESS_MUL, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_brightness), null,
                        getRef("brightness"),
                        "brightness",
                        R.drawable.ic_action_luminosity,
                        false, 1, false)

                Selectors.Utils.declareFloatSelector(SATURATION_MUL, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_saturation), null,
                        getRef("saturation"),
                        "saturation",
                        R.drawable.ic_action_saturation,
                        false, 1, false)

                // HUE_MUL treats the hue field as a -100f..100f float, while HUE registers the
                // same reference and field through makeHueSelector.
                Selectors.Utils.declareFloatSelector(HUE_MUL, fragment, toolbar, placer, 500f, -100f, 100f,
                        fragment.activity.getString(R.string.parameter_hue), null,
                        getRef("hue"),
                        "hue",
                        R.drawable.ic_hue,
                        false, 1, false)

                // The in/out hue shifts end with true where the tonal shifts above pass false.
                // Their fields hue and hue2 mirror the saturation, contrast and brightness in/out
                // pairs.
                Selectors.Utils.declareAngleInDegreesSelector(HUE_SHIFT_IN, fragment, toolbar, placer, -180f, 180f,
                        fragment.activity.getString(R.string.parameters_hue_shift_in), null,
                        getRef("hue"),
                        "hue",
                        R.drawable.ic_hue,
                        true)

                Selectors.Utils.declareAngleInDegreesSelector(HUE_SHIFT_OUT, fragment, toolbar, placer, -180f, 180f,
                        fragment.activity.getString(R.string.parameters_hue_shift_out), null,
                        getRef("hue"),
                        "hue2",
                        R.drawable.ic_hue,
                        true)
            }
        }


        // Registers every remaining parameter, in this order: the four palette selectors, the
        // gradient selector, the float and angle selectors, the colour selectors, the shadows
        // group, the bookmark selectors, the background and aspect-ratio item selectors, the three
        // locus selectors, and finally dithering, scanlines and coverage. Each reference is cast
        // with as Filter, so a getRef result of any other type throws ClassCastException at that
        // call, and registrations later in the function are then not made.
        fun initGenericParameters(fragment: FragmentMain, toolbar: Toolbar, placer: TypedThunk1<View>) {
            // The model is read once. Every getRef below uses this object, and the imported lambda
            // captures this same variable.
            val model = fragment.model
            // Each palette list is built inside its own run block, so the name items can be
            // declared again in the next block without a clash. Each list goes out of scope once
            // its selector is registered.
            run {
                // The flag on some entries is forwarded unchanged into each SelectorBuilder.Item.
                // Entries in this list are shown to the user in the order written here.
                val items = Collections.makeArrayList(
                        paletteItem("Hope",
                                intArrayOf(-9333089, -16764593, -2615007, -203608, -3422305),
                                true),
                        paletteItem("Uno",
                                intArrayOf(-14342874, -723720, -112055, -13977654, -75930)),
                        paletteItem("Black Cat",
                                intArrayOf(-15395563, -4377057, -1065984)),
                        paletteItem("I Want You",
                                intArrayOf(-15067630, -13951692, -10334103, -6253922, -5558245, -4413300, -3096400, -1251121),
                                true),
                        paletteItem("Revolution",
                                intArrayOf(-16777216, -4838624, -526345)),
                        paletteItem("Bill",
                                intArrayOf(-4754166, -1854462, -600064, -596057, -14539250, -2087363)),
                        paletteItem("Pulp",
                                intArrayOf(-15656676, -7404767, -1465341, -8223808, -13811284, -1863586, -528154),
                                true),
                        paletteItem("Mucha",
                                intArrayOf(-13430522, -12047579, -9817289, -7369575, -2899008, -4104628, -2202081, -1339587, -1006508, -408697, -333113, -329997),
                                true),
                        paletteItem("Mucha (alt)",
                                intArrayOf(-4415375, -6710905, -13430522, -12047579, -9817289, -4104628, -2202081, -1339587, -1006508, -408697, -333113, -329997),
                                true),
                        paletteItem("Blush",
                                intArrayOf(-15196846, -8949036, -1222073, -143907, -1),
                                true),
                        paletteItem("Pink",
                                intArrayOf(-14540768, -8825771, -1262150, -600361, -3856)),
                        paletteItem("Cherry on Top",
                                intArrayOf(-15263205, -7364175, -4342845, -2630944, -1, -1237127)),
                        paletteItem("Champagne",
                                intArrayOf(-13948117, -13028046, -10987686, -3431334, -3910)),
                        paletteItem("Papyrus",
                                intArrayOf(-14013662, -11317180, -5265785, -593183)),
                        paletteItem("Honey",
                                intArrayOf(-16776701, -12544, -1)),
                        paletteItem("Cinnamon",
                                intArrayOf(-14146755, -2407021, -1144126, -2566)),
                        paletteItem("Ultraviolet",
                                intArrayOf(-12841074, -10878721, -8099585, -11864833, -6095629)),
                        paletteItem("Ice Cream",
                                intArrayOf(-13687516, -12674409, -8257580, -3281, -10783, -29283, -1751675),
                                true),
                        paletteItem("Jazz",
                                intArrayOf(-14734287, -11639427, -9201735, -5914919, -11913900, -2986185, -728650)),
                        paletteItem("Mint",
                                intArrayOf(-13757580, -3473302, -500369, -341360, -1119044, -13581150, -9568840)),
                        paletteItem("Starry Night",
                                intArrayOf(-16116977, -16639899, -15778926, -11832137, -1443074, -461557, -2190826),
                                true),
                        paletteItem("Nottingham",
                                intArrayOf(-15659504, -12376780, -3913472, -8351867, -400709)),
                        paletteItem("Munich",
                                intArrayOf(-14473432, -3224124, -1512981, -1789085, -1088415),
                                true),
                        paletteItem("Strawberry",
                                intArrayOf(-13225956, -13140660, -12794240, -2042442, -712415)),
                        paletteItem("Raspberry",
                                intArrayOf(-16756664, -9134446, -4017504, -279895, -2549375),
                                true),
                        paletteItem("Orient",
                                intArrayOf(-13355492, -13140638, -11480388, -1710139, -296147),
                                true),
                        paletteItem("Purple Blush",
                                intArrayOf(-16777216, -15855036, -11132300, -6010443, -3173672, -1862529, -14642278, -5116475),
                                true),
                        paletteItem("Essential",
                                intArrayOf(-14268358, -11494016, -966851, -346479, -1118654, -197958)),
                        paletteItem("Comic Book",
                                intArrayOf(-16777216, -13873564, -13142123, -9588816, -5647427, -6176647, -13393621, -3030745, -266414, -964833, -2022306, -5336213, -3493512, -1131401, -264761),
                                true),
                        paletteItem("Markers",
                                intArrayOf(-16777216, -2830798, -2868686, -1862529, -11132300, -6010443, -3173672, -15855036, -14732653, -12944444, -15448226, -14642278, -13712958, -15775985, -14240211, -5116475),
                                true),
                        paletteItem("Crayons",
                                intArrayOf(-15066849, -8488846, -3489610, -10074042, -5539243, -3174548, -2790043, -10511775, -4795779, -15358343, -16150388, -14060879, -10119215, -11701323, -13284216, -7061155, -6338215, -2213818, -1153240, -413888, -7166, -594543, -198154),
                                true),
                        paletteItem("CGA",
                                intArrayOf(-16777216, -11141121, -43521, -1)),
                        paletteItem("GameBoy",
                                intArrayOf(-14935012, -11710148, -7694739, -3682398),
                                true)
                )

                // The same string resource fills both label slots. No boolean or lambda follows
                // the drawable, so this call uses a shorter makeItemSelector form than the other
                // three palette selectors.
                Selectors.Utils.makeItemSelector(PALETTES,
                        fragment,
                        toolbar,
                        placer,
                        fragment.activity.getString(R.string.parameter_palette),
                        fragment.activity.getString(R.string.parameter_palette),
                        items,
                        model.getRef("palette") as Filter,
                        "palette",
                        R.drawable.ic_palette)
            }

            run {
                // Several names here, such as Strawberry, also occur in the first palette list
                // with different arrays. Each list is independent, and entries are matched only
                // within their own selector.
                val items = Collections.makeArrayList(
                        paletteItem("Primary",
                                intArrayOf(-16736032, -2097110, -171)),
                        paletteItem("RGB",
                                intArrayOf(-16777046, -65536, -16711936)),
                        paletteItem("CYM",
                                intArrayOf(-11141121, -256, -43521),
                                true),
                        paletteItem("Golden hour",
                                intArrayOf(-65536, -256)),
                        paletteItem("Blue/orange",
                                intArrayOf(-16747595, -36352),
                                true),
                        paletteItem("Blue/red",
                                intArrayOf(-16736032, -65536)),
                        paletteItem("Black/White",
                                intArrayOf(-16777216, -1)),
                        paletteItem("Regal",
                                intArrayOf(-11124594, -1024),
                                true),
                        paletteItem("Boreal",
                                intArrayOf(-3145679, -16743121),
                                true),
                        paletteItem("Lectric Lime",
                                intArrayOf(-3866778, -5993363),
                                true),
                        paletteItem("Cyberpunk",
                                intArrayOf(-11141121, -43521)),
                        paletteItem("Highlight",
                                intArrayOf(-11642255, -2027652)),
                        paletteItem("Acid Mints",
                                intArrayOf(-10617397, -431872)),
                        paletteItem("Neon",
                                intArrayOf(-8628630, -16712216)),
                        paletteItem("Warm cold",
                                intArrayOf(-10682311, -2739946, -8985876),
                                true),
                        paletteItem("Clay",
                                intArrayOf(-11794915, -3048926, -4930926)),
                        paletteItem("Hot Pink",
                                intArrayOf(-48283, -16721472, -4739687)),
                        paletteItem("Tropical",
                                intArrayOf(-6482924, -24064, -16711774),
                                true),
                        paletteItem("Mars",
                                intArrayOf(-3780735, -10924090, -13849171)),
                        paletteItem("Prelude",
                                intArrayOf(-14417643, -8108214, -38536, -4146195)),
                        paletteItem("Big Four",
                                intArrayOf(-14265220, -1095825, -11930, -16329056),
                                true),
                        paletteItem("Fresh",
                                intArrayOf(-8722989, -7220333, -594172, -682214, -5553117, -11787990),
                                true),
                        paletteItem("Vaporwave",
                                intArrayOf(-561720, -16660490, -16386148, -5020425, -527471),
                                true),
                        paletteItem("Vaporwave Neon",
                                intArrayOf(-65343, -6946561, -11992833, -16729857, -16711687),
                                true),
                        paletteItem("Synthwave",
                                intArrayOf(-537576, -553954, -579471, -1433097, -7856649),
                                true),
                        paletteItem("Flamingo",
                                intArrayOf(-15643809, -16613232, -1770015, -11714162, -763031),
                                true),
                        paletteItem("Just Warm",
                                intArrayOf(-10411761, -1430753, -1200567, -401548, -397876)),
                        paletteItem("Vista",
                                intArrayOf(-1743975, -1714994, -2199989, -8400455, -8755869),
                                true),
                        paletteItem("Arctic",
                                intArrayOf(-14315866, -11231341, -6312048, -1920591, -1916161),
                                true),
                        paletteItem("Sunset",
                                intArrayOf(-14249, -1478068, -3856323, -12051164, -14327931)),
                        paletteItem("Camelot",
                                intArrayOf(-13728085, -6145166, -946431, -3719651, -12902613),
                                true),
                        paletteItem("Candy",
                                intArrayOf(-13143297, -1033985, -1085283, -1904784, -9378577),
                                true),
                        paletteItem("Green Ray",
                                intArrayOf(-12929131, -6231889, -7947615, -1185072, -12458)),
                        paletteItem("Strawberry",
                                intArrayOf(-2413767, -5580510, -9470958, -12045031),
                                true),
                        paletteItem("Zombie",
                                intArrayOf(-11513521, -4936214, -10617397, -4763, -131081),
                                true))

                // The trailing lambda ignores its argument, whose name model shadows the outer
                // model, and returns a new Array(Integer()) on every call. Array and Integer here
                // are the imported com.bravotec.paplib.filter.type classes, not kotlin.Array or
                // java.lang.Integer, because explicit imports take precedence over Kotlin's
                // default imports.
                Selectors.Utils.makeItemSelector(PALETTES_EMPHASIZE,
                        fragment,
                        toolbar,
                        placer,
                        fragment.activity.getString(R.string.parameter_palette),
                        fragment.activity.getString(R.string.parameter_palette),
                        items,
                        model.getRef("palette") as Filter,
                        "palette",
                        R.drawable.ic_circle,
                        false) { model -> Array(Integer()) }
            }

            // The glitch list repeats entries from the emphasize list, such as CYM, Vaporwave and
            // Sunset. paletteItem is called again for each one, so every repeat renders its own
            // preview bitmap.
            run {
                val items = Collections.makeArrayList(
                        paletteItem("CYM",
                                intArrayOf(-11141121, -256, -43521),
                                true),
                        paletteItem("CYM2",
                                intArrayOf(-65332, -5120, -16719361)),
                        paletteItem("Cyberpunk",
                                intArrayOf(-11141121, -43521)),
                        paletteItem("Vaporwave",
                                intArrayOf(-561720, -16660490, -16386148, -5020425, -527471),
                                true),
                        paletteItem("Vaporwave Neon",
                                intArrayOf(-65343, -6946561, -11992833, -16729857, -16711687),
                                true),
                        paletteItem("Synthwave",
                                intArrayOf(-537576, -553954, -579471, -1433097, -7856649),
                                true),
                        paletteItem("Synthwave 2",
                                intArrayOf(-13417593, -9955203, -1698179, -483245, -134170, -13580820)),
                        paletteItem("Sunset",
                                intArrayOf(-14249, -1478068, -3856323, -12051164, -14327931)),
                        paletteItem("Lotus",
                                intArrayOf(-16511676, -14530124, -9332258, -1521679, -2596026, -4120023)),
                        paletteItem("Patchwork",
                                intArrayOf(-223957, -960348, -15633248, -10625383)),
                        paletteItem("Short Circuit",
                                intArrayOf(-1429601, -15107462)),
                        paletteItem("Drive",
                                intArrayOf(-16102557, -834938, -1977163)),
                        paletteItem("Flamingo",
                                intArrayOf(-15643809, -16613232, -1770015, -11714162, -763031),
                                true),
                        paletteItem("Tropical",
                                intArrayOf(-6482924, -24064, -16711774),
                                true),
                        paletteItem("Aquamarine",
                                intArrayOf(-406693, -2264784, -11739916, -13341089, -14734008)),
                        paletteItem("Fresh",
                                intArrayOf(-8722989, -7220333, -594172, -682214, -5553117, -11787990),
                                true),
                        paletteItem("Zombie",
                                intArrayOf(-11513521, -4936214, -10617397, -4763, -131081),
                                true),
                        paletteItem("Pastel",
                                intArrayOf(-2293811, -51, -25395)),
                        paletteItem("Blend",
                                intArrayOf(-16736441, -9331507, -1608001)),
                        paletteItem("Mercury",
                                intArrayOf(-2359466, -2389674, -2424746)),
                        paletteItem("Peachy",
                                intArrayOf(-20224, -37178)),
                        paletteItem("Cold Sweat",
                                intArrayOf(-4977152, -5645843)),
                        paletteItem("Efficient",
                                intArrayOf(-4977152, -15498497)),
                        paletteItem("Vivid",
                                intArrayOf(-4977152, -787593)),

                        paletteItem("Primary",
                                intArrayOf(-16736032, -2097110, -171)),
                        paletteItem("RGB",
                                intArrayOf(-16777046, -65536, -16711936)),
                        paletteItem("Golden hour",
                                intArrayOf(-65536, -256)),
                        paletteItem("Blue/orange",
                                intArrayOf(-16747595, -36352),
                                true),
                        paletteItem("Blue/red",
                                intArrayOf(-16736032, -65536)),
                        paletteItem("Black/White",
                                intArrayOf(-16777216, -1)),
                        paletteItem("Regal",
                                intArrayOf(-11124594, -1024),
                                true),
                        paletteItem("Boreal",
                                intArrayOf(-3145679, -16743121),
                                true),
                        paletteItem("Lectric Lime",
                                intArrayOf(-3866778, -5993363),
                                true),
                        paletteItem("Cyberpunk",
                                intArrayOf(-11141121, -43521)),
                        paletteItem("Highlight",
                                intArrayOf(-11642255, -2027652)),
                        paletteItem("Acid Mints",
                                intArrayOf(-10617397, -431872)),
                        paletteItem("Neon",
                                intArrayOf(-8628630, -16712216)))

                // The call is the same as PALETTES_EMPHASIZE's apart from the key, the item list
                // and the palette drawable in place of the circle drawable.
                Selectors.Utils.makeItemSelector(PALETTES_EMPHASIZE_GLITCH,
                        fragment,
                        toolbar,
                        placer,
                        fragment.activity.getString(R.string.parameter_palette),
                        fragment.activity.getString(R.string.parameter_palette),
                        items,
                        model.getRef("palette") as Filter,
                        "palette",
                        R.drawable.ic_palette,
                        false) { model -> Array(Integer()) }
            }

            run {
                // In the GBC entry the backslash escapes the dollar sign, so the label is the
                // literal text GBC $AD, not a string template reading a variable named AD.
                val items = Collections.makeArrayList(
                        paletteItem("All Colors",
                                intArrayOf(-1)),
                        paletteItem("Bricks 2016",
                                intArrayOf(-591879, -341747, -15890879, -1101760, -14787415, -15128012, -6380893, -10959638, -11249323, -3912393, -11193307, -2900594, -4423589, -7189715, -2396629, -8929470)),
                        paletteItem("Primary",
                                intArrayOf(-16777216, -16736032, -2097110, -171, -1)),
                        paletteItem("RGB",
                                intArrayOf(-16777216, -16777046, -65536, -16711936)),
                        paletteItem("CYM",
                                intArrayOf(-16777216, -11141121, -256, -43521),
                                true),
                        paletteItem("CGA1",
                                intArrayOf(-16777216, -11141121, -43521, -1),
                                true),
                        paletteItem("CGA2",
                                intArrayOf(-16777216, -11141291, -43691, -171),
                                true),
                        paletteItem("CGA3",
                                intArrayOf(-16777216, -16733526, -5635677, -5592406)),
                        paletteItem("CGA4",
                                intArrayOf(-16777216, -11141121, -43691, -1)),
                        paletteItem("CGA BW",
                                intArrayOf(-16777216, -11184811, -5592406, -1),
                                true),
                        paletteItem("GameBoy",
                                intArrayOf(-14935012, -11710148, -7694739, -3682398),
                                true),
                        paletteItem("GBC \$AD",
                                intArrayOf(-1, -31356, -7062982, -16777216, -21149, -8179456, -7631650, -11316596),
                                true),
                        paletteItem("BBC Mirco/Minitel",
                                intArrayOf(-1, -16777216, -65536, -256, -16711936, -16711681, -16776961, -652811)),
                        paletteItem("Vaporwave Neon",
                                intArrayOf(-16777142, -65343, -6946561, -11992833, -16729857, -16711687, -2490369),
                                true),
                        paletteItem("VIC 20",
                                intArrayOf(-16777216, -1, -8902366, -7874851, -5611594, -11165623, -12570227, -4206990, -5606327, -1395575, -4691614, -3670017, -1400842, -7020407, -8359476, -78)),
                        paletteItem("Commodore64",
                                intArrayOf(-16711680, -131074, -6796477, -8863288, -6598234, -9982116, -11386215, -3549563, -6657994, -9808896, -4031627, -10263709, -7697782, -6035815, -7636273, -5395027)),
                        paletteItem("Apple II",
                                intArrayOf(-16711423, -9030325, -11324035, -1559315, -15638454, -7763575, -12348690, -3492362, -12232431, -2327002, -7763575, -1068602, -16659681, -4140393, -6629435, -1)),
                        paletteItem("TO7/70",
                                intArrayOf(-16777216, -65536, -16711936, -256, -16776961, -65281, -16711681, -1, -4473925, -2263177, -8921737, -2237065, -8947747, -2263058, -4456449, -1131776),
                                true),
                        paletteItem("ZX Spectrum",
                                intArrayOf(-16777216, -16777024, -16776961, -4194304, -65536, -4194112, -65281, -16728064, -16711936, -16727872, -16711681, -4145152, -256, -4144960, -1),
                                true),
                        paletteItem("CPC 6128",
                                intArrayOf(-16777216, -16777071, -16776961, -7274496, -7274351, -7274241, -65536, -65391, -65281, -16740096, -16739951, -16739841, -7237376, -7237231, -7237121, -28416, -28271, -28161, -16711936, -16711791, -16711681, -7209216, -7209071, -7208961, -256, -111, -1)),
                        paletteItem("NES",
                                intArrayOf(-8618884, -4408132, -197380, -16776964, -16746248, -12796676, -5970692, -16777028, -16754440, -9926404, -4671240, -12310340, -9943812, -6784776, -2574088, -7077756, -2621236, -493320, -476936, -5767136, -1834920, -501608, -482112, -5763072, -509952, -493480, -995152, -7859200, -1811440, -221116, -204632, -11522048, -5473280, -477184, -468872, -16746496, -16730112, -4655080, -2557832, -16750592, -16734208, -10954668, -4654920, -16754688, -16734140, -10946408, -4654888, -16760744, -16742264, -16717608, -16712452, -16777216, -16250872, -8618884, -2565928),
                                true),
                        paletteItem("EGA",
                                intArrayOf(-16777216, -16777046, -16733696, -16733526, -5636096, -5635926, -5614336, -5592406, -11184811, -11184641, -11141291, -11141121, -43691, -43521, -171, -1)),
                        paletteItem("Pico-8",
                                intArrayOf(-16777216, -14865581, -8510125, -16742575, -5549514, -10528945, -4013113, -3608, -65459, -23808, -5081, -16718794, -14045697, -8161636, -34904, -13142),
                                true))

                // The 8-bit palettes register with the same reference, field, flag and trailing
                // lambda as the glitch palettes. Only the key and the item list differ.
                Selectors.Utils.makeItemSelector(PALETTES_8BIT,
                        fragment,
                        toolbar,
                        placer,
                        fragment.activity.getString(R.string.parameter_palette),
                        fragment.activity.getString(R.string.parameter_palette),
                        items,
                        model.getRef("palette") as Filter,
                        "palette",
                        R.drawable.ic_palette,
                        false) { model -> Array(Integer()) }
            }


            // The gradient list is declared directly in the function body, not inside a run block.
            // This items therefore stays in scope to the end of the function and is shadowed
            // inside the locus run blocks. Building it calls gradientItem eleven times, so eleven
            // putData calls and asset decodes happen here. Items 0 to 3 pass false and items 4 to
            // 10 pass true.
            val items = Collections.makeArrayList(
                    gradientItem(fragment, "0", "gradients/grad0.png", false),
                    gradientItem(fragment, "1", "gradients/grad1.png", false),
                    gradientItem(fragment, "2", "gradients/grad2.png", false),
                    gradientItem(fragment, "3", "gradients/grad3.png", false),
                    gradientItem(fragment, "4", "gradients/grad4.png", true),
                    gradientItem(fragment, "5", "gradients/grad5.png", true),
                    gradientItem(fragment, "6", "gradients/grad6.png", true),
                    gradientItem(fragment, "7", "gradients/grad7.png", true),
                    gradientItem(fragment, "8", "gradients/grad8.png", true),
                    gradientItem(fragment, "9", "gradients/grad9.png", true),
                    gradientItem(fragment, "10", "gradients/grad10.png", true))

            // The gradient selector passes false but no trailing lambda. Its items' values come
            // from putData rather than from colour arrays.
            Selectors.Utils.makeItemSelector(GRADIENT_ITEM,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameter_gradient),
                    fragment.activity.getString(R.string.parameter_gradient),
                    items,
                    model.getRef("gradient") as Filter,
                    "uri",
                    R.drawable.ic_palette,
                    false)

            // INTENSITY is the first float registration in this function, with the four-flag form
            // false, false, 1 and false.
            Selectors.Utils.makeFloatSelector(INTENSITY,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_intensity),
                    null,
                    model.getRef("intensity") as Filter,
                    "intensity",
                    R.drawable.ic_intensity,
                    false,
                    false,
                    1,
                    false)

            // INTENSITY1 to INTENSITY5 repeat this call with only the key, the label resource and
            // the numbered field changed. Each one binds a different field on the shared intensity
            // reference.
            Selectors.Utils.declareFloatSelector(INTENSITY1,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_intensity1),
                    null,
                    model.getRef("intensity") as Filter,
                    "intensity1",
                    R.drawable.ic_intensity,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.declareFloatSelector(INTENSITY2,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_intensity2),
                    null,
                    model.getRef("intensity") as Filter,
                    "intensity2",
                    R.drawable.ic_intensity,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.declareFloatSelector(INTENSITY3,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_intensity3),
                    null,
                    model.getRef("intensity") as Filter,
                    "intensity3",
                    R.drawable.ic_intensity,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.declareFloatSelector(INTENSITY4,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_intensity4),
                    null,
                    model.getRef("intensity") as Filter,
                    "intensity4",
                    R.drawable.ic_intensity,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.declareFloatSelector(INTENSITY5,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_intensity5),
                    null,
                    model.getRef("intensity") as Filter,
                    "intensity5",
                    R.drawable.ic_intensity,
                    false,
                    false,
                    1,
                    false)

            // INTENSITY_RELATIVE uses the same reference, field and label as INTENSITY. Only its
            // lower float differs: -100f instead of 0f.
            Selectors.Utils.makeFloatSelector(INTENSITY_RELATIVE,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameter_intensity),
                    null,
                    model.getRef("intensity") as Filter,
                    "intensity",
                    R.drawable.ic_intensity,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(REFLECTIVITY,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_reflectivity),
                    null,
                    model.getRef("reflectivity") as Filter,
                    "reflectivity",
                    R.drawable.ic_reflection,
                    false,
                    false,
                    1,
                    false)

            // MODE passes 1000f, 0f and 100f with a first flag of false. The range-named MODE_
            // keys, registered on the same reference and field, pass true.
            Selectors.Utils.makeFloatSelector(MODE,
                    fragment,
                    toolbar,
                    placer,
                    1000f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_mode),
                    null,
                    model.getRef("mode") as Filter,
                    "mode",
                    R.drawable.ic_mode_dial,
                    false,
                    false,
                    1,
                    false)

            // Both resolution-as-count keys start at 4f rather than 1f and pass true as their
            // first flag, like the COUNT_ keys that share their reference and field.
            Selectors.Utils.makeFloatSelector(RESOLUTION_AS_COUNT,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    4f,
                    400f,
                    fragment.activity.getString(R.string.parameter_resolution),
                    null,
                    model.getRef("count") as Filter,
                    "count",
                    R.drawable.ic_discrete_increase,
                    true,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(RESOLUTION_AS_COUNT_1000,
                    fragment,
                    toolbar,
                    placer,
                    1000f,
                    4f,
                    1000f,
                    fragment.activity.getString(R.string.parameter_resolution),
                    null,
                    model.getRef("count") as Filter,
                    "count",
                    R.drawable.ic_discrete_increase,
                    true,
                    false,
                    1,
                    false)

            // RESOLUTION_2500 keeps the resolution label and drawable but binds field resolution
            // on the pixelCount reference rather than count on count.
            Selectors.Utils.makeFloatSelector(RESOLUTION_2500,
                    fragment,
                    toolbar,
                    placer,
                    1000f,
                    4f,
                    2500f,
                    fragment.activity.getString(R.string.parameter_resolution),
                    null,
                    model.getRef("pixelCount") as Filter,
                    "resolution",
                    R.drawable.ic_discrete_increase,
                    true,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(DAMPENING,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_dampening),
                    null,
                    model.getRef("dampening") as Filter,
                    "dampening",
                    R.drawable.ic_dampening,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(DAMPENING_RELATIVE,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameter_dampening),
                    null,
                    model.getRef("dampening") as Filter,
                    "dampening",
                    R.drawable.ic_dampening,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(BALANCE,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameters_balance),
                    null,
                    model.getRef("balance") as Filter,
                    "balance",
                    R.drawable.ic_balance_simple,
                    false,
                    false,
                    1,
                    false)

            // COUNT_1_10 through COUNT_1_32 pass true then false as their flags. From COUNT_1_100
            // upwards the second flag is also true.
            Selectors.Utils.makeFloatSelector(COUNT_1_10,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    1f,
                    10f,
                    fragment.activity.getString(R.string.parameter_count),
                    null,
                    model.getRef("count") as Filter,
                    "count",
                    R.drawable.ic_discrete_increase,
                    true,
                    false,
                    1,
                    false)

            // COUNT_1_10_PRO matches COUNT_1_10 in every argument except the last, which is true
            // here.
            Selectors.Utils.makeFloatSelector(COUNT_1_10_PRO,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    1f,
                    10f,
                    fragment.activity.getString(R.string.parameter_count),
                    null,
                    model.getRef("count") as Filter,
                    "count",
                    R.drawable.ic_discrete_increase,
                    true,
                    false,
                    1,
                    true)

            Selectors.Utils.makeFloatSelector(COUNT_1_32,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    1f,
                    32f,
                    fragment.activity.getString(R.string.parameter_count),
                    null,
                    model.getRef("count") as Filter,
                    "count",
                    R.drawable.ic_discrete_increase,
                    true,
                    false,
                    1,
                    false)

            // The second flag switches to true here, and COUNT_1_1000 and COUNT_1_10000 keep it.
            // SPIKE_COUNT, TEXTURE_SCALE, POWER and POSTERIZE pass true in the same slot.
            Selectors.Utils.makeFloatSelector(COUNT_1_100,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    1f,
                    100f,
                    fragment.activity.getString(R.string.parameter_count),
                    null,
                    model.getRef("count") as Filter,
                    "count",
                    R.drawable.ic_discrete_increase,
                    true,
                    true,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(COUNT_1_1000,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    1f,
                    1000f,
                    fragment.activity.getString(R.string.parameter_count),
                    null,
                    model.getRef("count") as Filter,
                    "count",
                    R.drawable.ic_discrete_increase,
                    true,
                    true,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(COUNT_1_10000,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    1f,
                    10000f,
                    fragment.activity.getString(R.string.parameter_count),
                    null,
                    model.getRef("count") as Filter,
                    "count",
                    R.drawable.ic_discrete_increase,
                    true,
                    true,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(MODE_0_10,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    10f,
                    fragment.activity.getString(R.string.parameter_mode),
                    null,
                    model.getRef("mode") as Filter,
                    "mode",
                    R.drawable.ic_mode_dial,
                    true,
                    false,
                    1,
                    false)

            // MODE_0_4095's first float, 12000f, is larger than its upper bound of 4095f.
            // MODE_0_8191 and MODE_0_3455 do the same, with 24000f and 8000f.
            Selectors.Utils.makeFloatSelector(MODE_0_4095,
                    fragment,
                    toolbar,
                    placer,
                    12000f,
                    0f,
                    4095f,
                    fragment.activity.getString(R.string.parameter_mode),
                    null,
                    model.getRef("mode") as Filter,
                    "mode",
                    R.drawable.ic_mode_dial,
                    true,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(MODE_0_8191,
                    fragment,
                    toolbar,
                    placer,
                    24000f,
                    0f,
                    8191f,
                    fragment.activity.getString(R.string.parameter_mode),
                    null,
                    model.getRef("mode") as Filter,
                    "mode",
                    R.drawable.ic_mode_dial,
                    true,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(MODE_0_3455,
                    fragment,
                    toolbar,
                    placer,
                    8000f,
                    0f,
                    3455f,
                    fragment.activity.getString(R.string.parameter_mode),
                    null,
                    model.getRef("mode") as Filter,
                    "mode",
                    R.drawable.ic_mode_dial,
                    true,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(MODE2_0_3455,
                    fragment,
                    toolbar,
                    placer,
                    8000f,
                    0f,
                    3455f,
                    fragment.activity.getString(R.string.parameter_mode2),
                    null,
                    model.getRef("mode") as Filter,
                    "mode2",
                    R.drawable.ic_mode_dial,
                    true,
                    false,
                    1,
                    false)

            // TILE_MODE shares the mode reference and field with the MODE keys but starts at 1f
            // and uses its own label resource.
            Selectors.Utils.makeFloatSelector(TILE_MODE,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    1f,
                    15f,
                    fragment.activity.getString(R.string.parameter_tile_mode),
                    null,
                    model.getRef("mode") as Filter,
                    "mode",
                    R.drawable.ic_mode_dial,
                    true,
                    false,
                    1,
                    false)

            // LEVELS binds the count field with bounds 1f..6f and a first float of 200f.
            Selectors.Utils.makeFloatSelector(LEVELS,
                    fragment,
                    toolbar,
                    placer,
                    200f,
                    1f,
                    6f,
                    fragment.activity.getString(R.string.parameter_levels),
                    null,
                    model.getRef("count") as Filter,
                    "count",
                    R.drawable.ic_discrete_increase,
                    true,
                    false,
                    1,
                    false)

            // SPIKE_COUNT starts at 2f and reaches 1000f. It uses its own drawable but the shared
            // count reference and field.
            Selectors.Utils.makeFloatSelector(SPIKE_COUNT,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    2f,
                    1000f,
                    fragment.activity.getString(R.string.parameter_spike_count),
                    null,
                    model.getRef("count") as Filter,
                    "count",
                    R.drawable.ic_reflect_count,
                    true,
                    true,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(DISTORTION,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_distortion),
                    null,
                    model.getRef("distortion") as Filter,
                    "distortion",
                    R.drawable.bump_height,
                    false,
                    false,
                    1,
                    false)

            // SCALE_X and SCALE_Y are the only declareFloatSelector calls on the scale reference
            // that span -100f..100f. Both use the intensity drawable.
            Selectors.Utils.declareFloatSelector(SCALE_X,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameter_scale_x),
                    null,
                    model.getRef("scale") as Filter,
                    "scale_x",
                    R.drawable.ic_intensity,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.declareFloatSelector(SCALE_Y,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameter_scale_y),
                    null,
                    model.getRef("scale") as Filter,
                    "scale_y",
                    R.drawable.ic_intensity,
                    false,
                    false,
                    1,
                    false)

            // TEXTURE_SCALE and TEXTURE_SCALE_AS_SCALE are the only float selectors here with a
            // fractional bound, 0.01f. They also pass true as their second flag.
            Selectors.Utils.declareFloatSelector(TEXTURE_SCALE,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0.01f,
                    100f,
                    fragment.activity.getString(R.string.parameter_texture_scale),
                    fragment.activity.getString(R.string.parametershort_texture_scale),
                    model.getRef("scale") as Filter,
                    "tex_scale",
                    R.drawable.grid,
                    false,
                    true,
                    1,
                    false)

            Selectors.Utils.declareFloatSelector(TEXTURE_SCALE_AS_SCALE,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0.01f,
                    100f,
                    fragment.activity.getString(R.string.parameter_texture_scale),
                    fragment.activity.getString(R.string.parametershort_texture_scale),
                    model.getRef("scale") as Filter,
                    "scale",
                    R.drawable.grid,
                    false,
                    true,
                    1,
                    false)

            // makeAngleInRadiansSelector takes bounds already converted to Float.
            // (-Math.PI).toFloat() gives -3.1415927f, and Math.PI.toFloat() gives 3.1415927f.
            Selectors.Utils.makeAngleInRadiansSelector(MODEL_ANGLE_NAMED_ANGLE,
                    fragment,
                    toolbar,
                    placer,
                    (-Math.PI).toFloat(),
                    Math.PI.toFloat(),
                    fragment.activity.getString(R.string.parameter_angle),
                    null,
                    model.getRef("phase") as Filter,
                    "model_angle",
                    R.drawable.ic_angle,
                    false)

            Selectors.Utils.makeAngleInRadiansSelector(ANGLE,
                    fragment,
                    toolbar,
                    placer,
                    (-Math.PI).toFloat(),
                    Math.PI.toFloat(),
                    fragment.activity.getString(R.string.parameter_angle),
                    null,
                    model.getRef("phase") as Filter,
                    "phase",
                    R.drawable.ic_angle,
                    false)

            // ANGLE_PRO matches ANGLE in every argument except its final true, in the same way
            // that COUNT_1_10_PRO differs from COUNT_1_10.
            Selectors.Utils.makeAngleInRadiansSelector(ANGLE_PRO,
                    fragment,
                    toolbar,
                    placer,
                    (-Math.PI).toFloat(),
                    Math.PI.toFloat(),
                    fragment.activity.getString(R.string.parameter_angle),
                    null,
                    model.getRef("phase") as Filter,
                    "phase",
                    R.drawable.ic_angle,
                    true)

            // ANGLE_ANGLE is the only radian selector here that binds field angle_in_radians. It
            // uses the angle reference rather than phase.
            Selectors.Utils.makeAngleInRadiansSelector(ANGLE_ANGLE,
                    fragment,
                    toolbar,
                    placer,
                    (-Math.PI).toFloat(),
                    Math.PI.toFloat(),
                    fragment.activity.getString(R.string.parameter_angle),
                    null,
                    model.getRef("angle") as Filter,
                    "angle_in_radians",
                    R.drawable.ic_angle,
                    false)

            Selectors.Utils.makeAngleInRadiansSelector(ANGLE2_PRO,
                    fragment,
                    toolbar,
                    placer,
                    (-Math.PI).toFloat(),
                    Math.PI.toFloat(),
                    fragment.activity.getString(R.string.parameter_angle),
                    null,
                    model.getRef("phase") as Filter,
                    "phase2",
                    R.drawable.ic_angle,
                    true)

            // The light source angle starts at 0f rather than -π. Its upper bound, (Math.PI *
            // 2).toFloat(), is 6.2831855f, so the span is the same 2π as the -π..π selectors.
            Selectors.Utils.makeAngleInRadiansSelector(LIGHT_SOURCE_ANGLE,
                    fragment,
                    toolbar,
                    placer,
                    0f,
                    (Math.PI * 2).toFloat(),
                    fragment.activity.getString(R.string.parameter_light_source_angle),
                    fragment.activity.getString(R.string.parametershort_light_source_angle),
                    model.getRef("light_source_angle") as Filter,
                    "light_source_angle",
                    R.drawable.ic_light_source_angle,
                    false)

            Selectors.Utils.makeFloatSelector(RADIUS,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_radius),
                    null,
                    model.getRef("radius") as Filter,
                    "radius",
                    R.drawable.ic_circle,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.declareFloatSelector(DETAIL,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_detail),
                    null,
                    model.getRef("radius") as Filter,
                    "radius",
                    R.drawable.ic_circle,
                    false,
                    false,
                    1,
                    false)

            // RADIUS_VARIABILITY takes its short label from a parameter_short_ resource.
            // BLUR_BACKGROUND and TEX_ANGLE use that prefix too, while other short labels use
            // parametershort_.
            Selectors.Utils.makeFloatSelector(RADIUS_VARIABILITY,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_radius_variability),
                    fragment.activity.getString(R.string.parameter_short_radius_variability),
                    model.getRef("radius") as Filter,
                    "radius_variability",
                    R.drawable.ic_radius_var,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(BLUR_RADIUS,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_blur_radius),
                    null,
                    model.getRef("radius") as Filter,
                    "radius",
                    R.drawable.ic_circle,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(VIGNETTING,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_vignetting),
                    null,
                    model.getRef("vignetting") as Filter,
                    "vignetting",
                    R.drawable.ic_vignette,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(TOLERANCE,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_tolerance),
                    null,
                    model.getRef("tolerance") as Filter,
                    "tolerance",
                    R.drawable.ic_intensity,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(NORMALIZE,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_normalize),
                    null,
                    model.getRef("normalize") as Filter,
                    "normalize",
                    R.drawable.ic_normalize,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(PERTURBATION,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_perturbation),
                    null,
                    model.getRef("perturbation") as Filter,
                    "perturbation",
                    R.drawable.ic_perturbate_empty,
                    false,
                    false,
                    1,
                    false)

            // BLUR_BACKGROUND binds field intensity on the blur reference, so it shares its
            // reference, but not its field, with BLUR and SMOOTHING.
            Selectors.Utils.makeFloatSelector(BLUR_BACKGROUND,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_blur_background),
                    fragment.activity.getString(R.string.parameter_short_blur_background),
                    model.getRef("blur") as Filter,
                    "intensity",
                    R.drawable.ic_blur,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(BLUR,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_blur),
                    null,
                    model.getRef("blur") as Filter,
                    "blur",
                    R.drawable.ic_blur,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(SMOOTHING,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_smoothing),
                    null,
                    model.getRef("blur") as Filter,
                    "blur",
                    R.drawable.ic_blur,
                    false,
                    false,
                    1,
                    false)

            // GLOW passes 1000f where most 0f..100f selectors pass 500f.
            Selectors.Utils.makeFloatSelector(GLOW,
                    fragment,
                    toolbar,
                    placer,
                    1000f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_glow),
                    null,
                    model.getRef("glow") as Filter,
                    "glow",
                    R.drawable.ic_glow,
                    false,
                    false,
                    1,
                    false)

            // BLEND reuses the blur drawable with its own blend reference and field.
            Selectors.Utils.makeFloatSelector(BLEND,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_blend),
                    null,
                    model.getRef("blend") as Filter,
                    "blend",
                    R.drawable.ic_blur,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(COLOR_SCHEME,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_color_scheme),
                    null,
                    model.getRef("color_scheme") as Filter,
                    "color_scheme",
                    R.drawable.ic_color_scheme,
                    false,
                    false,
                    1,
                    false)

            // BACKGROUND_STYLE is declared with 1000f and a short label. Its reference,
            // background, is shared with the two background mode item selectors.
            Selectors.Utils.declareFloatSelector(BACKGROUND_STYLE,
                    fragment,
                    toolbar,
                    placer,
                    1000f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_background_style),
                    fragment.activity.getString(R.string.parametershort_background_style),
                    model.getRef("background") as Filter,
                    "background_style",
                    R.drawable.ic_bkgstyle,
                    false,
                    false,
                    1,
                    false)

            // ROUNDEDNESS and HARDNESS use the three-argument trailing form, ending in 1 and true.
            Selectors.Utils.declareFloatSelector(ROUNDEDNESS,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_roundedness),
                    null,
                    model.getRef("roundedness") as Filter,
                    "roundedness",
                    R.drawable.ic_roundedness,
                    false,
                    1,
                    true)

            Selectors.Utils.declareFloatSelector(HARDNESS,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_hardness),
                    null,
                    model.getRef("hardness") as Filter,
                    "hardness",
                    R.drawable.ic_hardness,
                    false,
                    1,
                    true)

            // POWER starts at 1f and passes true as its second flag, while POWER_RELATIVE spans
            // -100f..100f with false there and true at the end.
            Selectors.Utils.declareFloatSelector(POWER,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    1f,
                    100f,
                    fragment.activity.getString(R.string.parameter_power),
                    null,
                    model.getRef("power") as Filter,
                    "POWER",
                    R.drawable.ic_power,
                    false,
                    true,
                    1,
                    false)

            Selectors.Utils.declareFloatSelector(POWER_RELATIVE,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameter_power),
                    null,
                    model.getRef("power") as Filter,
                    "POWER",
                    R.drawable.ic_power,
                    false,
                    false,
                    1,
                    true)

            Selectors.Utils.declareFloatSelector(OFFSET1D,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameter_offset),
                    null,
                    model.getRef("offset") as Filter,
                    "offset",
                    R.drawable.ic_offset,
                    false,
                    1,
                    true)

            // JULIANESS passes 1000f and the three-argument trailing form. Its reference and field
            // are both named transition.
            Selectors.Utils.declareFloatSelector(JULIANESS,
                    fragment,
                    toolbar,
                    placer,
                    1000f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_julianess),
                    null,
                    model.getRef("transition") as Filter,
                    "transition",
                    R.drawable.ic_julia,
                    false,
                    1,
                    true)

            Selectors.Utils.makeFloatSelector(VARIABILITY,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameter_variability),
                    null,
                    model.getRef("variability") as Filter,
                    "variability",
                    R.drawable.ic_variability,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.declareFloatSelector(REGULARITY,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_regularity),
                    null,
                    model.getRef("regularity") as Filter,
                    "regularity",
                    R.drawable.ic_regular_grid,
                    false,
                    false,
                    1,
                    false)

            // RANDOMSEED passes 3000f, the only first float of that size in this file, over
            // -100f..100f on the random reference.
            Selectors.Utils.makeFloatSelector(RANDOMSEED,
                    fragment,
                    toolbar,
                    placer,
                    3000f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameter_random_seed),
                    null,
                    model.getRef("random") as Filter,
                    "random_seed",
                    R.drawable.ic_dice5,
                    false,
                    false,
                    1,
                    false)

            // SUB_ASPECT_RATIO uses the three-argument trailing form ending in false. Its
            // reference and field share the text sub_aspect_ratio.
            Selectors.Utils.declareFloatSelector(SUB_ASPECT_RATIO,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameters_sub_aspect_ratio),
                    null,
                    model.getRef("sub_aspect_ratio") as Filter,
                    "sub_aspect_ratio",
                    R.drawable.ic_sub_aspect_ratio,
                    false,
                    1,
                    false)

            // VIEW_ANGLE and MODEL_ANGLE are declared with the rotation label and rotate drawable.
            // VIEW_ANGLE binds view_angle on angle, and MODEL_ANGLE binds model_angle on phase.
            Selectors.Utils.declareAngleInRadiansSelector(VIEW_ANGLE,
                    fragment,
                    toolbar,
                    placer,
                    (-Math.PI).toFloat(),
                    Math.PI.toFloat(),
                    fragment.activity.getString(R.string.parameter_rotation),
                    null,
                    model.getRef("angle") as Filter,
                    "view_angle",
                    R.drawable.ic_rotate,
                    false)

            Selectors.Utils.declareAngleInRadiansSelector(MODEL_ANGLE,
                    fragment,
                    toolbar,
                    placer,
                    (-Math.PI).toFloat(),
                    Math.PI.toFloat(),
                    fragment.activity.getString(R.string.parameter_rotation),
                    null,
                    model.getRef("phase") as Filter,
                    "model_angle",
                    R.drawable.ic_rotate,
                    false)

            // The field argument here is the constant TEX_ANGLE itself, so the bound field is
            // tex_angle.
            Selectors.Utils.declareAngleInRadiansSelector(TEX_ANGLE,
                    fragment,
                    toolbar,
                    placer,
                    (-Math.PI).toFloat(),
                    Math.PI.toFloat(),
                    fragment.activity.getString(R.string.parameter_tex_angle),
                    fragment.activity.getString(R.string.parameter_short_tex_angle),
                    model.getRef("phase") as Filter,
                    TEX_ANGLE,
                    R.drawable.ic_angle,
                    false)

            // PERSPECTIVE is a declared radian selector with a final true, bounded by -1.5707964f
            // and 1.5707964f.
            Selectors.Utils.declareAngleInRadiansSelector(PERSPECTIVE,
                    fragment,
                    toolbar,
                    placer,
                    0 - (Math.PI / 2).toFloat(),
                    (Math.PI / 2).toFloat(),
                    fragment.activity.getString(R.string.parameter_perspective),
                    null,
                    model.getRef("perspective") as Filter,
                    "perspective",
                    R.drawable.ic_perspective,
                    true)

            // INTENSITY_RELATIVE_D reuses the INTENSITY_RELATIVE label, reference, field and
            // bounds through declareFloatSelector, with three trailing arguments.
            Selectors.Utils.declareFloatSelector(INTENSITY_RELATIVE_D,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameter_intensity),
                    null,
                    model.getRef("intensity") as Filter,
                    "intensity",
                    R.drawable.ic_intensity,
                    false,
                    1,
                    false)

            Selectors.Utils.declareFloatSelector(BALANCE_D,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameters_balance),
                    null,
                    model.getRef("balance") as Filter,
                    "balance",
                    R.drawable.ic_balance_simple,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(THICKNESS,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_thickness),
                    null,
                    model.getRef("thickness") as Filter,
                    "thickness",
                    R.drawable.ic_thickness,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(LENGTH,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_length),
                    null,
                    model.getRef("length") as Filter,
                    "length",
                    R.drawable.ic_length,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(HEIGHT,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_height),
                    null,
                    model.getRef("height") as Filter,
                    "height",
                    R.drawable.ic_height,
                    false,
                    false,
                    1,
                    false)

            // The four border selectors follow one another with the same bounds and flags and
            // differ only in key, label, field and drawable.
            Selectors.Utils.makeFloatSelector(LEFT,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_left),
                    null,
                    model.getRef("border") as Filter,
                    "left",
                    R.drawable.ic_left,
                    false,
                    false,
                    1,
                    false)
            Selectors.Utils.makeFloatSelector(RIGHT,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_right),
                    null,
                    model.getRef("border") as Filter,
                    "right",
                    R.drawable.ic_right,
                    false,
                    false,
                    1,
                    false)
            Selectors.Utils.makeFloatSelector(TOP,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_top),
                    null,
                    model.getRef("border") as Filter,
                    "top",
                    R.drawable.ic_top,
                    false,
                    false,
                    1,
                    false)
            Selectors.Utils.makeFloatSelector(BOTTOM,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_bottom),
                    null,
                    model.getRef("border") as Filter,
                    "bottom",
                    R.drawable.ic_bottom,
                    false,
                    false,
                    1,
                    false)

            Selectors.Utils.makeFloatSelector(SEPARATION,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_separation),
                    null,
                    model.getRef("separation") as Filter,
                    "separation",
                    R.drawable.ic_thickness,
                    false,
                    false,
                    1,
                    false)

            // PIXELATION ends with 1 and true. Its field, lowres_color_bleed, is bound on the
            // pixelation reference.
            Selectors.Utils.declareFloatSelector(PIXELATION,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameter_pixelation),
                    null,
                    model.getRef("pixelation") as Filter,
                    "lowres_color_bleed",
                    R.drawable.ic_square_in_circle,
                    false,
                    1,
                    true)

            // POSTERIZE passes four trailing arguments: true, true, 1 and true. It is the only
            // float selector here with all its flags true.
            Selectors.Utils.declareFloatSelector(POSTERIZE,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    2f,
                    256f,
                    fragment.activity.getString(R.string.parameter_posterize),
                    null,
                    model.getRef("posterize") as Filter,
                    "posterize_cout",
                    R.drawable.ic_posterize,
                    true,
                    true,
                    1,
                    true)

            Selectors.Utils.declareFloatSelector(GAMMA,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    -100f,
                    100f,
                    fragment.activity.getString(R.string.parameter_gamma),
                    null,
                    model.getRef("gamma") as Filter,
                    "gamma",
                    R.drawable.ic_gamma,
                    false,
                    1,
                    true)

            Selectors.Utils.declareFloatSelector(SPECULAR,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameter_specular),
                    fragment.activity.getString(R.string.parametershort_specular),
                    model.getRef("specular") as Filter,
                    "specular",
                    R.drawable.ic_specular,
                    false,
                    1,
                    true)

            // The multi-mode colour factories take no bounds and no drawable, only labels, a
            // reference, a field name and two booleans.
            Selectors.Utils.makeMultiModeColorSelector(COLOR1A,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameters_color1),
                    null,
                    model.getRef("color") as Filter,
                    "color1",
                    true,
                    false)

            Selectors.Utils.makeMultiModeColorSelector(COLOR2A,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameters_color2),
                    null,
                    model.getRef("color") as Filter,
                    "color2",
                    true,
                    false)

            Selectors.Utils.makeMultiModeColorSelector(COLOR3A,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameters_color3),
                    null,
                    model.getRef("color") as Filter,
                    "color3",
                    true,
                    false)

            Selectors.Utils.makeMultiModeColorSelector(COLOR4A,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameters_color4),
                    null,
                    model.getRef("color") as Filter,
                    "color4",
                    true,
                    false)

            // The _PRO colour selectors bind the same color1 to color4 fields as the non-_PRO
            // ones, so both key sets edit the same four values.
            Selectors.Utils.declareMultiModeColorSelector(COLOR1A_PRO,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameters_color1),
                    null,
                    model.getRef("color") as Filter,
                    "color1",
                    true,
                    true)

            Selectors.Utils.declareMultiModeColorSelector(COLOR2A_PRO,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameters_color2),
                    null,
                    model.getRef("color") as Filter,
                    "color2",
                    true,
                    true)

            Selectors.Utils.declareMultiModeColorSelector(COLOR3A_PRO,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameters_color3),
                    null,
                    model.getRef("color") as Filter,
                    "color3",
                    true,
                    true)

            Selectors.Utils.declareMultiModeColorSelector(COLOR4A_PRO,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameters_color4),
                    null,
                    model.getRef("color") as Filter,
                    "color4",
                    true,
                    true)

            // AMBIENT_COLOR through GLOW_COLOR reuse fields color1 to color4 through the same
            // factory and flags as the _PRO colour keys.
            Selectors.Utils.declareMultiModeColorSelector(AMBIENT_COLOR,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameters_ambient_color),
                    null,
                    model.getRef("color") as Filter,
                    "color1",
                    true,
                    true)

            Selectors.Utils.declareMultiModeColorSelector(SOURCE_COLOR,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameters_source_color),
                    null,
                    model.getRef("color") as Filter,
                    "color2",
                    true,
                    true)

            Selectors.Utils.declareMultiModeColorSelector(OBJECT_COLOR,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameters_object_color),
                    null,
                    model.getRef("color") as Filter,
                    "color3",
                    true,
                    true)

            Selectors.Utils.declareMultiModeColorSelector(GLOW_COLOR,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameters_glow_color),
                    null,
                    model.getRef("color") as Filter,
                    "color4",
                    true,
                    true)

            // BACKGROUND_COLOR is the only registration that binds color5 on the color reference.
            Selectors.Utils.declareMultiModeColorSelector(BACKGROUND_COLOR,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameters_background_color),
                    null,
                    model.getRef("color") as Filter,
                    "color5",
                    true,
                    true)

            // SHADOWS, SURFACE_SMOOTHNESS and NORMAL_SMOOTHING pass true, 1 and true, while
            // LIGHT_SOURCE_DISTANCE passes false, 1 and true.
            Selectors.Utils.declareFloatSelector(SHADOWS,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_shadows),
                    null,
                    model.getRef("shadows") as Filter,
                    "shadows",
                    R.drawable.ic_shadow,
                    true,
                    1,
                    true)

            // This short label comes from a parametersshort_ resource, a prefix used only here
            // among the short labels.
            Selectors.Utils.declareFloatSelector(SURFACE_SMOOTHNESS,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_surface_smoothness),
                    fragment.activity.getString(R.string.parametersshort_surface_smoothness),
                    model.getRef("shadows") as Filter,
                    "surface_smoothness",
                    R.drawable.ic_cylinder_text,
                    true,
                    1,
                    true)

            Selectors.Utils.declareFloatSelector(NORMAL_SMOOTHING,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_normal_smoothing),
                    fragment.activity.getString(R.string.parametershort_normal_smoothing),
                    model.getRef("shadows") as Filter,
                    "normal_smoothing",
                    R.drawable.ic_normals,
                    true,
                    1,
                    true)

            // The two light source axis angles are declared radian selectors with a final true and
            // short labels. They span -π..π on the shadows reference.
            Selectors.Utils.declareAngleInRadiansSelector(LIGHT_SOURCE_ANGLE_X,
                    fragment,
                    toolbar,
                    placer,
                    (-Math.PI).toFloat(),
                    Math.PI.toFloat(),
                    fragment.activity.getString(R.string.parameter_light_source_angle_x),
                    fragment.activity.getString(R.string.parametershort_light_source_angle_x),
                    model.getRef("shadows") as Filter,
                    "light_source_angle_x",
                    R.drawable.ic_angle,
                    true)

            Selectors.Utils.declareAngleInRadiansSelector(LIGHT_SOURCE_ANGLE_Y,
                    fragment,
                    toolbar,
                    placer,
                    (-Math.PI).toFloat(),
                    Math.PI.toFloat(),
                    fragment.activity.getString(R.string.parameter_light_source_angle_y),
                    fragment.activity.getString(R.string.parametershort_light_source_angle_y),
                    model.getRef("shadows") as Filter,
                    "light_source_angle_y",
                    R.drawable.ic_angle,
                    true)

            Selectors.Utils.declareFloatSelector(LIGHT_SOURCE_DISTANCE,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_light_source_distance),
                    fragment.activity.getString(R.string.parametershort_light_source_distance),
                    model.getRef("shadows") as Filter,
                    "light_source_distance",
                    R.drawable.ic_lightdist,
                    false,
                    1,
                    true)


            // The lambda is converted to a TypedFunction0. Each time it is invoked it builds a
            // fresh list, so no caller shares or keeps a list between calls. The same instance is
            // handed to all five bookmark selectors below.
            val imported = TypedFunction0<ArrayList<NamedFilter>> {
                val builtins = ArrayList<NamedFilter>()
                // model.preFilter is read when the function is invoked, not when imported is
                // created, so the self entry wraps whatever preFilter holds at that time.
                builtins.add(NamedFilter("self", model.preFilter))
                builtins
            }


            // Each bookmark selector takes one label, the imported supplier, a reference, a field
            // name, a drawable and true.
            Selectors.Utils.declareBookmarkSelector(DISPLACEMENT_FIELD,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameter_displacement_map),
                    imported,
                    model.getRef("source") as Filter,
                    "source2",
                    R.drawable.ic_bm_recall_field,
                    true)

            Selectors.Utils.declareBookmarkSelector(DEPTH_MAP,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameter_depth_map),
                    imported,
                    model.getRef("source") as Filter,
                    "source2",
                    R.drawable.ic_depth_map_recall,
                    true)

            // DEPTH_MAP2 is the only bookmark selector on the depth reference. It binds field
            // source, not source2.
            Selectors.Utils.declareBookmarkSelector(DEPTH_MAP2,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameter_depth_map),
                    imported,
                    model.getRef("depth") as Filter,
                    "source",
                    R.drawable.ic_depth_map_recall,
                    true)

            // BACKGROUND_IMAGE binds source3 on the same source reference that the displacement,
            // depth and colour fields bind with source2.
            Selectors.Utils.declareBookmarkSelector(BACKGROUND_IMAGE,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameter_background),
                    imported,
                    model.getRef("source") as Filter,
                    "source3",
                    R.drawable.ic_bm_recall_image,
                    true)

            Selectors.Utils.declareBookmarkSelector(COLOR_FIELD,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameter_color_field),
                    imported,
                    model.getRef("source") as Filter,
                    "source2",
                    R.drawable.ic_color_map,
                    true)

            // Each Item here takes a Constants value, a label from a string resource and a
            // drawable, and passes no flag.
            val modes = Collections.makeArrayList(
                    SelectorBuilder.Item(Constants.SPHERE_MAP, fragment.getString(R.string.modeSphereMap), fragment.bitmapFromId(R.drawable.ic_circle)),
                    SelectorBuilder.Item(Constants.DOUBLE_PLANE, fragment.getString(R.string.modeDoublePlane), fragment.bitmapFromId(R.drawable.ic_double_plane)),
                    SelectorBuilder.Item(Constants.BOX_MAP, fragment.getString(R.string.modeBoxMap), fragment.bitmapFromId(R.drawable.ic_3d)))

            Selectors.Utils.declareItemSelector(BACKGROUND_MODE,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameter_background_modes),
                    fragment.activity.getString(R.string.parameter_background_modes),
                    modes,
                    model.getRef("background") as Filter,
                    "background_mode",
                    R.drawable.ic_mode_dial)

            // modesExt rebuilds the three items of modes instead of copying the list, so each
            // background selector receives its own list and Item instances. Constants.FIXED is
            // appended last.
            val modesExt = Collections.makeArrayList(
                    SelectorBuilder.Item(Constants.SPHERE_MAP, fragment.getString(R.string.modeSphereMap), fragment.bitmapFromId(R.drawable.ic_circle)),
                    SelectorBuilder.Item(Constants.DOUBLE_PLANE, fragment.getString(R.string.modeDoublePlane), fragment.bitmapFromId(R.drawable.ic_double_plane)),
                    SelectorBuilder.Item(Constants.BOX_MAP, fragment.getString(R.string.modeBoxMap), fragment.bitmapFromId(R.drawable.ic_3d)),
                    SelectorBuilder.Item(Constants.FIXED, fragment.getString(R.string.modeFixed), fragment.bitmapFromId(R.drawable.brush_round_small_hard)))

            // BACKGROUND_MODE_EXT binds the same background_mode field as BACKGROUND_MODE, so the
            // two keys offer three or four choices for one value.
            Selectors.Utils.declareItemSelector(BACKGROUND_MODE_EXT,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameter_background_modes),
                    fragment.activity.getString(R.string.parameter_background_modes),
                    modesExt,
                    model.getRef("background") as Filter,
                    "background_mode",
                    R.drawable.ic_mode_dial)

            // The first item's value is the string default, and the rest are Floats, so this list
            // mixes value types. Int divided by Float is Float division: 16 / 9f is 1.7777778f,
            // not 1. The list runs from 2.0f through 1.7777778f, 1.6f, 1.5f, 1.3333334f, 1.25f,
            // 1.0f, 0.8f, 0.75f, 0.6666667f and 0.625f down to 0.5625f and 0.5f. Every label is
            // null.
            val ratios = Collections.makeArrayList(
                    SelectorBuilder.Item("default", null, fragment.bitmapFromId(R.drawable.ratiofree)),
                    SelectorBuilder.Item(2 / 1f, null, fragment.bitmapFromId(R.drawable.ratio2_1)),
                    SelectorBuilder.Item(16 / 9f, null, fragment.bitmapFromId(R.drawable.ratio16_9)),
                    SelectorBuilder.Item(16 / 10f, null, fragment.bitmapFromId(R.drawable.ratio16_10)),
                    SelectorBuilder.Item(3 / 2f, null, fragment.bitmapFromId(R.drawable.ratio3_2)),
                    SelectorBuilder.Item(4 / 3f, null, fragment.bitmapFromId(R.drawable.ratio4_3)),
                    SelectorBuilder.Item(5 / 4f, null, fragment.bitmapFromId(R.drawable.ratio5_4)),
                    SelectorBuilder.Item(1 / 1f, null, fragment.bitmapFromId(R.drawable.ratio1_1)),
                    SelectorBuilder.Item(4 / 5f, null, fragment.bitmapFromId(R.drawable.ratio4_5)),
                    SelectorBuilder.Item(3 / 4f, null, fragment.bitmapFromId(R.drawable.ratio3_4)),
                    SelectorBuilder.Item(2 / 3f, null, fragment.bitmapFromId(R.drawable.ratio2_3)),
                    SelectorBuilder.Item(10 / 16f, null, fragment.bitmapFromId(R.drawable.ratio10_16)),
                    SelectorBuilder.Item(9 / 16f, null, fragment.bitmapFromId(R.drawable.ratio9_16)),
                    SelectorBuilder.Item(1 / 2f, null, fragment.bitmapFromId(R.drawable.ratio1_2)))

            // The aspect ratio selector reads the same string resource for both labels and uses
            // the shorter declareItemSelector form with no flag.
            Selectors.Utils.declareItemSelector(ASPECT_RATIO,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameter_aspect_ratio),
                    fragment.activity.getString(R.string.parameter_aspect_ratio),
                    ratios,
                    model.getRef("aspect_ratio") as Filter,
                    "aspect_ratio",
                    R.drawable.ic_aspect_ratio)

            // Each value pairs an int with the DelegationMode whose name ends in the same number,
            // and 0 is paired with None. The displayed order differs from the numbers: 100% is 0,
            // Inside 3, Outside 2, Square 1, Block glitch 5 and Hue Select 4.
            val items2 = Collections.makeArrayList(
                    SelectorBuilder.Item(ValueWithLocusDelegation(0, FragmentMain.DelegationMode.None), "100%", fragment.bitmapFromId(R.drawable.item_all)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(3, FragmentMain.DelegationMode.ScaleAndPanLocus3), "Inside", fragment.bitmapFromId(R.drawable.item_inside_circle)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(2, FragmentMain.DelegationMode.ScaleAndPanLocus2), "Outside", fragment.bitmapFromId(R.drawable.item_outside_circle)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(1, FragmentMain.DelegationMode.ScaleAndPanLocus1), "Square", fragment.bitmapFromId(R.drawable.item_square)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(5, FragmentMain.DelegationMode.ScaleAndPanLocus5), "Block glitch", fragment.bitmapFromId(R.drawable.item_blocks)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(4, FragmentMain.DelegationMode.ScaleAndPanLocus4), "Hue Select", fragment.bitmapFromId(R.drawable.item_hue_select)))

            // Blend and Scanlines locus modes are only offered when LOCUS8MODES is enabled
            if (LOCUS8MODES) {
                // Inserting Blend at index 1 shifts the following entries right, giving 100%,
                // Blend, Inside, Outside, Square, Block glitch and Hue Select.
                items2.add(1, SelectorBuilder.Item(ValueWithLocusDelegation(7, FragmentMain.DelegationMode.ScaleAndPanLocus7), "Blend", fragment.bitmapFromId(R.drawable.item_fade)))
                // Index 5 counts the Blend entry just inserted, so Scanlines lands between Square
                // and Block glitch. Reversing the two add calls would place Scanlines one entry
                // later. Without LOCUS8MODES the list keeps its six entries.
                items2.add(5, SelectorBuilder.Item(ValueWithLocusDelegation(8, FragmentMain.DelegationMode.ScaleAndPanLocus8), "Scanlines", fragment.bitmapFromId(R.drawable.item_scanlines)))
            }

            // Inside this block, items refers to items2, not to the gradient list declared earlier
            // in the function.
            run {
                val items = items2

                Selectors.Utils.declareItemSelector(LOCUS_MODE,
                        fragment,
                        toolbar,
                        placer,
                        fragment.activity.getString(R.string.parameter_locus),
                        fragment.activity.getString(R.string.parameter_locus),
                        items,
                        model.getRef("locus") as Filter,
                        "locus_mode",
                        R.drawable.ic_target)
            }


            // items3 is items2 with Color Change, value 6, appended. With LOCUS8MODES on, the same
            // two inserts give nine entries in the same order as items8.
            val items3 = Collections.makeArrayList(
                    SelectorBuilder.Item(ValueWithLocusDelegation(0, FragmentMain.DelegationMode.None), "100%", fragment.bitmapFromId(R.drawable.item_all)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(3, FragmentMain.DelegationMode.ScaleAndPanLocus3), "Inside", fragment.bitmapFromId(R.drawable.item_inside_circle)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(2, FragmentMain.DelegationMode.ScaleAndPanLocus2), "Outside", fragment.bitmapFromId(R.drawable.item_outside_circle)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(1, FragmentMain.DelegationMode.ScaleAndPanLocus1), "Square", fragment.bitmapFromId(R.drawable.item_square)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(5, FragmentMain.DelegationMode.ScaleAndPanLocus5), "Block glitch", fragment.bitmapFromId(R.drawable.item_blocks)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(4, FragmentMain.DelegationMode.ScaleAndPanLocus4), "Hue Select", fragment.bitmapFromId(R.drawable.item_hue_select)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(6, FragmentMain.DelegationMode.ScaleAndPanLocus6), "Color Change", fragment.bitmapFromId(R.drawable.item_color_distance)))

            if (LOCUS8MODES) {
                // The same index trace as for items2 applies: Blend goes to 1, then Scanlines goes
                // to 5, after Square.
                items3.add(1, SelectorBuilder.Item(ValueWithLocusDelegation(7, FragmentMain.DelegationMode.ScaleAndPanLocus7), "Blend", fragment.bitmapFromId(R.drawable.item_fade)))
                items3.add(5, SelectorBuilder.Item(ValueWithLocusDelegation(8, FragmentMain.DelegationMode.ScaleAndPanLocus8), "Scanlines", fragment.bitmapFromId(R.drawable.item_scanlines)))
            }

            run {
                val items = items3

                // LOCUS_MODE_WITH_CD binds the locus_mode field on the locus reference, like
                // LOCUS_MODE, but its list also offers Color Change.
                Selectors.Utils.declareItemSelector(LOCUS_MODE_WITH_CD,
                        fragment,
                        toolbar,
                        placer,
                        fragment.activity.getString(R.string.parameter_locus),
                        fragment.activity.getString(R.string.parameter_locus),
                        items,
                        model.getRef("locus") as Filter,
                        "locus_mode",
                        R.drawable.ic_target)
            }

            // items8 always holds nine entries, with Blend and Scanlines written in place, so its
            // order matches items3 with LOCUS8MODES on.
            val items8 = Collections.makeArrayList(
                    SelectorBuilder.Item(ValueWithLocusDelegation(0, FragmentMain.DelegationMode.None), "100%", fragment.bitmapFromId(R.drawable.item_all)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(7, FragmentMain.DelegationMode.ScaleAndPanLocus7), "Blend", fragment.bitmapFromId(R.drawable.item_fade)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(3, FragmentMain.DelegationMode.ScaleAndPanLocus3), "Inside", fragment.bitmapFromId(R.drawable.item_inside_circle)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(2, FragmentMain.DelegationMode.ScaleAndPanLocus2), "Outside", fragment.bitmapFromId(R.drawable.item_outside_circle)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(1, FragmentMain.DelegationMode.ScaleAndPanLocus1), "Square", fragment.bitmapFromId(R.drawable.item_square)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(8, FragmentMain.DelegationMode.ScaleAndPanLocus8), "Scanlines", fragment.bitmapFromId(R.drawable.item_scanlines)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(5, FragmentMain.DelegationMode.ScaleAndPanLocus5), "Block glitch", fragment.bitmapFromId(R.drawable.item_blocks)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(4, FragmentMain.DelegationMode.ScaleAndPanLocus4), "Hue Select", fragment.bitmapFromId(R.drawable.item_hue_select)),
                    SelectorBuilder.Item(ValueWithLocusDelegation(6, FragmentMain.DelegationMode.ScaleAndPanLocus6), "Color Change", fragment.bitmapFromId(R.drawable.item_color_distance)))

            // LOCUS_MODE8 registers items8 with the same label, reference, field and drawable as
            // the other two locus selectors.
            Selectors.Utils.declareItemSelector(LOCUS_MODE8,
                    fragment,
                    toolbar,
                    placer,
                    fragment.activity.getString(R.string.parameter_locus),
                    fragment.activity.getString(R.string.parameter_locus),
                    items8,
                    model.getRef("locus") as Filter,
                    "locus_mode",
                    R.drawable.ic_target)

            // DITHERING uses the three-argument trailing form ending in false, and SCANLINES and
            // COVERAGE repeat that form.
            Selectors.Utils.declareFloatSelector(DITHERING,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_dithering),
                    null,
                    model.getRef("dithering") as Filter,
                    "dithering",
                    R.drawable.ic_dithering,
                    false,
                    1,
                    false)

            Selectors.Utils.declareFloatSelector(SCANLINES,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_scanlines),
                    null,
                    model.getRef("scanlines") as Filter,
                    "scanlines",
                    R.drawable.ic_streak,
                    false,
                    1,
                    false)

            // COVERAGE is the last registration, so an exception in any earlier call leaves it
            // unregistered.
            Selectors.Utils.declareFloatSelector(COVERAGE,
                    fragment,
                    toolbar,
                    placer,
                    500f,
                    0f,
                    100f,
                    fragment.activity.getString(R.string.parameters_coverage),
                    null,
                    model.getRef("coverage") as Filter,
                    "coverage",
                    R.drawable.ic_piechart,
                    false,
                    1,
                    false)
        }
    }

    /**
     * Utils is a nested object with no state of its own: it returns the same keys as the Utils_2
     * companion, read from Parameters when each property is accessed.
     */
    object Utils {

        /**
         * Each getter has no backing field and reads the companion's key on every access, so
         * callers see the value held in Parameters rather than a copy captured when Utils was
         * created.
         */
        val COLOR_FIELD: String
            get() = Parameters.COLOR_FIELD

        /**
         * From Java this object's getters are reached through Parameters.Utils.INSTANCE, for
         * example getDEPTH_MAP(), since Utils is a plain object rather than a companion.
         */
        val DEPTH_MAP: String
            get() = Parameters.DEPTH_MAP

        val DEPTH_MAP2: String
            get() = Parameters.DEPTH_MAP2

        val BACKGROUND_IMAGE: String
            get() = Parameters.BACKGROUND_IMAGE

        val BACKGROUND_MODE: String
            get() = Parameters.BACKGROUND_MODE

        val BACKGROUND_MODE_EXT: String
            get() = Parameters.BACKGROUND_MODE_EXT

        val JULIANESS: String
            get() = Parameters.JULIANESS

        val POWER: String
            get() = Parameters.POWER

        val POWER_RELATIVE: String
            get() = Parameters.POWER_RELATIVE

        val OFFSET1D: String
            get() = Parameters.OFFSET1D

        val POSTERIZE: String
            get() = Parameters.POSTERIZE

        /**
         * Each colour getter returns the matching companion string, so COLOR1A here and
         * Parameters.COLOR1A are equal.
         */
        val COLOR1A: String
            get() = Parameters.COLOR1A

        val COLOR2A: String
            get() = Parameters.COLOR2A

        val COLOR3A: String
            get() = Parameters.COLOR3A

        val COLOR4A: String
            get() = Parameters.COLOR4A

        val COLOR1A_PRO: String
            get() = Parameters.COLOR1A_PRO

        val COLOR2A_PRO: String
            get() = Parameters.COLOR2A_PRO

        val COLOR3A_PRO: String
            get() = Parameters.COLOR3A_PRO

        val COLOR4A_PRO: String
            get() = Parameters.COLOR4A_PRO

        val AMBIENT_COLOR: String
            get() = Parameters.AMBIENT_COLOR

        val SOURCE_COLOR: String
            get() = Parameters.SOURCE_COLOR

        val OBJECT_COLOR: String
            get() = Parameters.OBJECT_COLOR

        val GLOW_COLOR: String
            get() = Parameters.GLOW_COLOR

        val BACKGROUND_COLOR: String
            get() = Parameters.BACKGROUND_COLOR

        val GAMMA: String
            get() = Parameters.GAMMA

        val SPECULAR: String
            get() = Parameters.SPECULAR

        val MODE: String
            get() = Parameters.MODE

        val DITHERING: String
            get() = Parameters.DITHERING

        /**
         * The four palette keys are forwarded together, and each one selects a different item list
         * at registration.
         */
        val PALETTES: String
            get() = Parameters.PALETTES

        val PALETTES_EMPHASIZE: String
            get() = Parameters.PALETTES_EMPHASIZE

        val PALETTES_EMPHASIZE_GLITCH: String
            get() = Parameters.PALETTES_EMPHASIZE_GLITCH

        val PALETTES_8BIT: String
            get() = Parameters.PALETTES_8BIT

        val GRADIENT_ITEM: String
            get() = Parameters.GRADIENT_ITEM

        val LEFT: String
            get() = Parameters.LEFT

        val RIGHT: String
            get() = Parameters.RIGHT

        val TOP: String
            get() = Parameters.TOP

        val BOTTOM: String
            get() = Parameters.BOTTOM

        val LEVELS: String
            get() = Parameters.LEVELS

        val TILE_MODE: String
            get() = Parameters.TILE_MODE

        val REFLECTIVITY: String
            get() = Parameters.REFLECTIVITY

        /**
         * The three locus getters forward the three locus keys, which are registered with
         * different item lists.
         */
        val LOCUS_MODE: String
            get() = Parameters.LOCUS_MODE

        val LOCUS_MODE_WITH_CD: String
            get() = Parameters.LOCUS_MODE_WITH_CD

        val LOCUS_MODE8: String
            get() = Parameters.LOCUS_MODE8

        val TEXTURE_SCALE: String
            get() = Parameters.TEXTURE_SCALE

        val TEXTURE_SCALE_AS_SCALE: String
            get() = Parameters.TEXTURE_SCALE_AS_SCALE

        val SCALE_X: String
            get() = Parameters.SCALE_X

        val SCALE_Y: String
            get() = Parameters.SCALE_Y

        val SCANLINES: String
            get() = Parameters.SCANLINES

        val COVERAGE: String
            get() = Parameters.COVERAGE

        val INTENSITY_RELATIVE_D: String
            get() = Parameters.INTENSITY_RELATIVE_D

        /**
         * Getters from here on forward keys declared near the top of the companion, before
         * DEPTH_MAP2, as well as those after it.
         */
        val ASPECT_RATIO: String
            get() = Parameters.ASPECT_RATIO

        val SUB_ASPECT_RATIO: String
            get() = Parameters.SUB_ASPECT_RATIO

        val HUE: String
            get() = Parameters.HUE

        val HUE_MUL: String
            get() = Parameters.HUE_MUL

        /**
         * Utils forwards SATURATION and SATURATION_MUL but has no getter for SATURATION2. Keys
         * such as CONTRAST, FALLOFF and INTENSITY1 are likewise reached only through the
         * companion.
         */
        val SATURATION: String
            get() = Parameters.SATURATION

        val SATURATION_MUL: String
            get() = Parameters.SATURATION_MUL

        val INTENSITY: String
            get() = Parameters.INTENSITY

        val BALANCE: String
            get() = Parameters.BALANCE

        val DISTORTION: String
            get() = Parameters.DISTORTION

        val DAMPENING: String
            get() = Parameters.DAMPENING

        val DAMPENING_RELATIVE: String
            get() = Parameters.DAMPENING_RELATIVE

        val PERTURBATION: String
            get() = Parameters.PERTURBATION

        val RANDOMSEED: String
            get() = Parameters.RANDOMSEED

        val VARIABILITY: String
            get() = Parameters.VARIABILITY

        val REGULARITY: String
            get() = Parameters.REGULARITY

        val ROUNDEDNESS: String
            get() = Parameters.ROUNDEDNESS

        val HARDNESS: String
            get() = Parameters.HARDNESS

        val DETAIL: String
            get() = Parameters.DETAIL

        val RADIUS: String
            get() = Parameters.RADIUS

        val COLOR_VARIABILITY: String
            get() = Parameters.COLOR_VARIABILITY

        val DISPERSION: String
            get() = Parameters.DISPERSION

        val COLOR_SCHEME: String
            get() = Parameters.COLOR_SCHEME

        val GLOW: String
            get() = Parameters.GLOW

        val BLUR: String
            get() = Parameters.BLUR

        val SMOOTHING: String
            get() = Parameters.SMOOTHING

        val BLUR_RADIUS: String
            get() = Parameters.BLUR_RADIUS

        val INTENSITY_RELATIVE: String
            get() = Parameters.INTENSITY_RELATIVE

        val VIGNETTING: String
            get() = Parameters.VIGNETTING

        val TOLERANCE: String
            get() = Parameters.TOLERANCE

        val NORMALIZE: String
            get() = Parameters.NORMALIZE

        val COLOR_HALFTONE_MODES: String
            get() = Parameters.COLOR_HALFTONE_MODES

        val VIEW_ANGLE: String
            get() = Parameters.VIEW_ANGLE

        val MODEL_ANGLE: String
            get() = Parameters.MODEL_ANGLE

        val MODEL_ANGLE_NAMED_ANGLE: String
            get() = Parameters.MODEL_ANGLE_NAMED_ANGLE

        val TEX_ANGLE: String
            get() = Parameters.TEX_ANGLE

        val ANGLE: String
            get() = Parameters.ANGLE

        val ANGLE_PRO: String
            get() = Parameters.ANGLE_PRO

        val PERSPECTIVE: String
            get() = Parameters.PERSPECTIVE

        val RESOLUTION_AS_COUNT: String
            get() = Parameters.RESOLUTION_AS_COUNT

        val RESOLUTION_AS_COUNT_1000: String
            get() = Parameters.RESOLUTION_AS_COUNT_1000

        /**
         * Each COUNT_ getter returns the stored string, ending in b where the companion's does,
         * not text derived from the constant's name.
         */
        val COUNT_1_10: String
            get() = Parameters.COUNT_1_10

        val COUNT_1_10_PRO: String
            get() = Parameters.COUNT_1_10_PRO

        val COUNT_1_32: String
            get() = Parameters.COUNT_1_32

        val COUNT_1_100: String
            get() = Parameters.COUNT_1_100

        val COUNT_1_1000: String
            get() = Parameters.COUNT_1_1000

        val COUNT_1_10000: String
            get() = Parameters.COUNT_1_10000

        val MODE_0_10: String
            get() = Parameters.MODE_0_10

        val MODE_0_4095: String
            get() = Parameters.MODE_0_4095

        val MODE_0_8191: String
            get() = Parameters.MODE_0_8191

        val MODE_0_3455: String
            get() = Parameters.MODE_0_3455

        val MODE2_0_3455: String
            get() = Parameters.MODE2_0_3455

        val BLEND: String
            get() = Parameters.BLEND

        val SPIKE_COUNT: String
            get() = Parameters.SPIKE_COUNT

        val LIGHT_SOURCE_ANGLE: String
            get() = Parameters.LIGHT_SOURCE_ANGLE

        val LIGHT_SOURCE_ANGLE_X: String
            get() = Parameters.LIGHT_SOURCE_ANGLE_X

        val LIGHT_SOURCE_ANGLE_Y: String
            get() = Parameters.LIGHT_SOURCE_ANGLE_Y

        val RED: String
            get() = Parameters.RED

        val GREEN: String
            get() = Parameters.GREEN

        val BLUE: String
            get() = Parameters.BLUE

        val LIGHT_SOURCE_DISTANCE: String
            get() = Parameters.LIGHT_SOURCE_DISTANCE

        val NORMAL_SMOOTHING: String
            get() = Parameters.NORMAL_SMOOTHING

        val SHADOWS: String
            get() = Parameters.SHADOWS

        val BRIGHTNESS_MUL: String
            get() = Parameters.BRIGHTNESS_MUL

        val BRIGHTNESS_IN: String
            get() = Parameters.BRIGHTNESS_IN

        val LENGTH: String
            get() = Parameters.LENGTH

        val THICKNESS: String
            get() = Parameters.THICKNESS

        val SEPARATION: String
            get() = Parameters.SEPARATION

        val PIXELATION: String
            get() = Parameters.PIXELATION

        /**
         * DISPLACEMENT_FIELD is forwarded here, but not every bookmark key is: COLOR_FIELD,
         * DEPTH_MAP, DEPTH_MAP2 and BACKGROUND_IMAGE have getters, while the rest must be read
         * from the companion.
         */
        val DISPLACEMENT_FIELD: String
            get() = Parameters.DISPLACEMENT_FIELD

        /**
         * A new key read through Utils needs both its val in the companion and a forwarding getter
         * here; without the getter it cannot be read as Parameters.Utils.KEY.
         */
        val BALANCE_D: String
            get() = Parameters.BALANCE_D
    }
}
