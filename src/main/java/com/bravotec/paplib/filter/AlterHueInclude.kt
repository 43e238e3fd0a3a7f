package com.bravotec.paplib.filter

import com.bravotec.util.GLUtilities
import com.bravotec.util.TypedFunction1

/*
    Contributes the function

        vec4 alterHue(vec4 color, float delta)

    To get a color's hue (in degrees, hsl.x) use:

         vec4 hsl = RGBtoHSL(color)

    To generate a color from hue and saturation ([0,1]):

         vec4 hsl;
         hsl.x = hue*360.0;
         hsl.y = saturation;
         hsl.z = lightness;
         color = HSLtoRGB(hsl)
 */
object AlterHueInclude : TypedFunction1<GLUtilities.IncludeArgs, String> {
    override fun eval(arg: GLUtilities.IncludeArgs): String {
        // delta counts half-turns, so 1.0 adds 180 degrees and 2.0 a full turn. RGBtoHSL and
        // HSLtoRGB must come from HslColorInclude earlier in the shader.
        return """
vec4 alterHue(vec4 c, float delta) {
    vec4 hsl = RGBtoHSL(c);
    hsl.x += delta*180.0;
    return HSLtoRGB(hsl);
}
"""
    }
}
