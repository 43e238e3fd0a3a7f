package com.bravotec.paplib.ui

// Parameter keys, exposed read-only through the nested Utils class.
object Parameters {

    /**
     * These are var but private, so only code inside Parameters can change a key; outside code
     * reaches them only through Utils, which exposes no setters.
     */
    private var COLOR_FIELD: String = ""
    private var DEPTH_MAP: String = ""
    private var DEPTH_MAP2: String = ""
    private var BACKGROUND_IMAGE: String = ""
    private var BACKGROUND_MODE: String = ""
    private var BACKGROUND_MODE_EXT: String = ""
    private var JULIANESS: String = ""
    private var POWER: String = ""
    private var POWER_RELATIVE: String = ""
    private var OFFSET1D: String = ""
    private var POSTERIZE: String = ""
    private var COLOR1A: String = ""
    private var COLOR2A: String = ""
    private var COLOR3A: String = ""
    private var COLOR4A: String = ""
    private var COLOR1A_PRO: String = ""
    private var COLOR2A_PRO: String = ""
    private var COLOR3A_PRO: String = ""
    private var COLOR4A_PRO: String = ""
    private var AMBIENT_COLOR: String = ""
    private var SOURCE_COLOR: String = ""
    private var OBJECT_COLOR: String = ""
    private var GLOW_COLOR: String = ""
    private var BACKGROUND_COLOR: String = ""
    private var GAMMA: String = ""
    private var SPECULAR: String = ""
    private var MODE: String = ""
    private var DITHERING: String = ""

    private var PALETTES: String = ""
    private var PALETTES_EMPHASIZE: String = ""
    private var PALETTES_EMPHASIZE_GLITCH: String = ""
    private var PALETTES_8BIT: String = ""

    private var GRADIENT_ITEM: String = ""

    private var LEFT: String = ""
    private var RIGHT: String = ""
    private var TOP: String = ""
    private var BOTTOM: String = ""
    private var LEVELS: String = ""

    private var TILE_MODE: String = ""
    private var REFLECTIVITY: String = ""
    private var LOCUS_MODE: String = ""
    private var LOCUS_MODE_WITH_CD: String = ""
    private var LOCUS_MODE8: String = ""

    private var TEXTURE_SCALE: String = ""
    private var TEXTURE_SCALE_AS_SCALE: String = ""
    private var SCALE_X: String = ""
    private var SCALE_Y: String = ""

    private var SCANLINES: String = ""

    private var COVERAGE: String = ""

    private var INTENSITY_RELATIVE_D: String = ""
    private var BALANCE_D: String = ""

    /**
     * Utils is a nested, not inner, class with no state of its own, so every instance returns the
     * same keys, read from Parameters when each property is accessed.
     */
    class Utils {

        /**
         * Each getter has no backing field and reads the private var on every access, so callers
         * see any reassignment made inside Parameters rather than a value captured when Utils was
         * created.
         */
        val COLOR_FIELD: String
            get() = Parameters.COLOR_FIELD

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
         * A new key needs both a private field above and a forwarding getter here; without the
         * getter it cannot be read outside Parameters.
         */
        val BALANCE_D: String
            get() = Parameters.BALANCE_D
    }
}
