package com.bravotec.paplib.ui

import android.os.Bundle

// String keys naming the effect parameters, exposed through the Utils companion.
@Suppress("UNCHECKED_CAST")
class Parameters private constructor(val bundle: Bundle?, val debugName: String? = "") {
    /**
     * The only non-private constructor. Objects made through it always have a null bundle, and
     * debugName is required here because the default of "" exists only on the private primary
     * constructor.
     */
    constructor(debugName: String?) : this(null, debugName)

    /**
     * The keys are plain vals, not const, so they cannot be used where a compile-time constant is
     * required, such as annotation arguments. From Java they are reached through getters on
     * Parameters.Utils.
     */
    companion object Utils {
        val ASPECT_RATIO = "aspect_ratio"
        // Lookups match the string value, not the constant name, so that value is what other code
        // must use.
        val SUB_ASPECT_RATIO = "sub_aspecct_ratio"
        val HUE = "hue"
        val HUE_MUL = "hue_mul"
        val CONTRAST = "contrast"
        val SATURATION = "saturation"
        val SATURATION2 = "saturation2"
        val SATURATION_MUL = "saturation_mul"
        val FALLOFF = "falloff"
        val INTENSITY = "intensity"
        val INTENSITY1 = "intensity1"
        val INTENSITY2 = "intensity2"
        val INTENSITY3 = "intensity3"
        val INTENSITY4 = "intensity4"
        val INTENSITY5 = "intensity5"
        val BALANCE = "balance"
        val DISTORTION = "distortion"
        val DAMPENING = "dampening"
        val DAMPENING_RELATIVE = "dampening_relative"
        val PERTURBATION = "perturbation"
        val RANDOMSEED = "random_seed"
        val VARIABILITY = "variability"
        val REGULARITY = "regularity"
        val ROUNDEDNESS = "roundedness"
        val HARDNESS = "hardness"
        val DETAIL = "detail"
        val RADIUS = "radius"
        val RADIUS_VARIABILITY = "radius_variability"
        val COLOR_VARIABILITY = "color_variability"
        val DISPERSION = "dispersion"
        val SCATTER = "scatter"
        val FOG = "fog"
        val COLOR_SCHEME = "color_scheme"
        val BACKGROUND_STYLE = "background_style"
        val GLOW = "glow"
        val BLUR = "blur"
        val SMOOTHING = "smoothing"
        val BLUR_RADIUS = "blur_radius"
        val INTENSITY_RELATIVE = "intensity_relative"
        val VIGNETTING = "vignetting"
        val TOLERANCE = "tolerance"
        val NORMALIZE = "normalize"
        val COLOR_HALFTONE_MODES = "color_halftone_modes"
        val ANGLE_ANGLE = "angle_angle"
        val VIEW_ANGLE = "view_angle"
        val MODEL_ANGLE = "model_angle"
        val MODEL_ANGLE_NAMED_ANGLE = "model_angle_named_angle"
        val TEX_ANGLE = "tex_angle"
        val ANGLE = "angle"
        val ANGLE_PRO = "angle_pro"
        val ANGLE2_PRO = "angle2_pro"
        val PERSPECTIVE = "perspective"
        val RESOLUTION_AS_COUNT = "resolution_as_count"
        val RESOLUTION_AS_COUNT_1000 = "resolution_as_count_1000"
        val RESOLUTION_2500 = "resolution_2500"
        val BLUR_BACKGROUND = "blur_background"
        // These string values end in "b" while the constant names do not. COUNT_1_10_PRO has no
        // such suffix.
        val COUNT_1_10 = "count_1_10b"
        val COUNT_1_10_PRO = "count_1_10_pro"
        val COUNT_1_32 = "count_1_32b"
        val COUNT_1_100 = "count_1_100b"
        val COUNT_1_1000 = "count_1_1000b"
        val COUNT_1_10000 = "count_1_10000b"
        val MODE_0_10 = "mode_0_10"
        val MODE_0_4095 = "mode_0_4095"
        val MODE_0_8191 = "mode_0_8191"
        val MODE_0_3455 = "mode_0_3455"
        val MODE2_0_3455 = "mode2_0_3455"
        val BLEND = "blend"
        val BLADE_COUNT = "blade_count"
        val SPIKE_COUNT = "spike_count"
        val LIGHT_SOURCE_ANGLE = "light_source_angle"
        val LIGHT_SOURCE_ANGLE_X = "light_source_angle_x"
        val LIGHT_SOURCE_ANGLE_Y = "light_source_angle_y"
        val RED = "red"
        val GREEN = "green"
        val BLUE = "blue"
        val LIGHT_SOURCE_DISTANCE = "light_source_distance"
        val SURFACE_SMOOTHNESS = "surface_smoothness"
        val NORMAL_SMOOTHING = "normal_smoothing"
        val SHADOWS = "shadows"
        val SHADOWS_HUE_SHIFT = "shadows_hue_shift"
        val MIDTONES_HUE_SHIFT = "midtones_hue_shift"
        val HIGHLIGHTS_HUE_SHIFT = "highlights_hue_shift"
        val SATURATION_IN = "saturation_in"
        val SATURATION_OUT = "saturation_out"
        val CONTRAST_IN = "contrast_in"
        val CONTRAST_OUT = "contrast_out"
        val HUE_SHIFT_IN = "hue_shift_in"
        val HUE_SHIFT_OUT = "hue_shift_out"
        val HUE_OFFSET = "hue_offset"
        val BRIGHTNESS_MUL = "brightness_mul"
        val BRIGHTNESS_IN = "brightness_in"
        val BRIGHTNESS_OUT = "brightness_out"
        val LENGTH = "length"
        val HEIGHT = "height"
        val THICKNESS = "thickness"
        val SEPARATION = "separation"
        val PIXELATION = "pixelation"
        val DISPLACEMENT_FIELD = "displacement_field"
        val COLOR_FIELD = "color_field"
        val DEPTH_MAP = "depth_map"
        // Private keys in the companion can be read only inside Parameters.
        private val DEPTH_MAP2 = "depth_map2"
        val BACKGROUND_IMAGE = "background_image"
        val BACKGROUND_MODE = "background_mode"
        private val BACKGROUND_MODE_EXT = "background_mode_ext"
        val JULIANESS = "julianess"
        val POWER = "power"
        private val POWER_RELATIVE = "power_relative"
        val OFFSET1D = "offset1d"
        val POSTERIZE = "posterize"
        val COLOR1A = "color1a"
        private val COLOR2A = "color2a"
        private val COLOR3A = "color3a"
        private val COLOR4A = "color4a"
        val COLOR1A_PRO = "color1a_pro"
        private val COLOR2A_PRO = "color2a_pro"
        private val COLOR3A_PRO = "color3a_pro"
        private val COLOR4A_PRO = "color4a_pro"

        private val AMBIENT_COLOR = "ambient_color"
        private val SOURCE_COLOR = "source_color"
        private val OBJECT_COLOR = "object_color"
        private val GLOW_COLOR = "glow_color"
        private val BACKGROUND_COLOR = "background_color"

        private val GAMMA = "gamma"
        private val SPECULAR = "specular"
        private val MODE = "mode"
        private val DITHERING = "dithering"

        private val PALETTES = "palettes"
        private val PALETTES_EMPHASIZE = "palettes_emphasize"
        private val PALETTES_EMPHASIZE_GLITCH = "palettes_emphasize_glitch"
        private val PALETTES_8BIT = "palettes_8bit"
        private val GRADIENT_ITEM = "gradient_item"

        private val LEFT = "left"
        private val RIGHT = "right"
        private val TOP = "top"
        private val BOTTOM = "bottom"

        private val LEVELS = "levels"
        private val TILE_MODE = "tile_mode"

        private val REFLECTIVITY = "reflectivity"

        private val LOCUS_MODE = "locus_mode"
        private val LOCUS_MODE_WITH_CD = "locus_mode_with_cd"
        // LOCUS_MODE8 holds the same string as LOCUS_MODE_WITH_CD, so both constants name one key,
        // and values stored under either are shared.
        private val LOCUS_MODE8 = "locus_mode_with_cd"

        private val TEXTURE_SCALE = "texture_scale"
        private val TEXTURE_SCALE_AS_SCALE = "texture_scale_as_scale"

        private val SCALE_X = "scale_x"
        private val SCALE_Y = "scale_y"

        private val SCANLINES = "scanlines"
        private val COVERAGE = "coverage"
        // String keys are case-sensitive, so "intensity_relative_D" and "intensity_relative" are
        // separate keys. The same holds for "balance_D" and "balance".
        private val INTENSITY_RELATIVE_D = "intensity_relative_D"
        private val BALANCE_D = "balance_D"
    }
}
