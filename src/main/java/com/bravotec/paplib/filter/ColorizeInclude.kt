/*
 * Emits two GLSL colorize overloads that recolor a source color in HSL space. They call RGBtoHSL
 * and HSLtoRGB, so the HSL conversion text must come earlier in the shader.
 */
package com.bravotec.paplib.filter

import com.bravotec.util.GLUtilities
import com.bravotec.util.TypedFunction1

/*
    Provides:

        vec4 colorize(vec4 sourceColor, vec4 targetColor, float saturation)
        vec4 colorize(vec4 sourceColor, float targetHue, float saturation)
 */
object ColorizeInclude : TypedFunction1<GLUtilities.IncludeArgs, String> {
    /**
     * The arguments are not used.
     */
    override fun eval(arg: GLUtilities.IncludeArgs): String {
        // The color overload takes the target's hue and blends saturation by the weight, but a
        // gray target (saturation 0) forces 0. It raises lightness to the power
        // 2^((0.5-targetL)*2): a target lightness of 0.5 gives exponent 1 and leaves it unchanged,
        // while 1.0 gives exponent 0.5, which brightens. The hue overload passes targetHue
        // straight through, so it is in degrees, and its saturation only moves toward 1.
        return """
    vec4 colorize(vec4 sourceColor, vec4 targetColor, float saturation) {
        vec4 hslTarget = RGBtoHSL(targetColor);
        vec4 hslSource = RGBtoHSL(sourceColor);

        hslSource.r = hslTarget.r; // hue
        hslSource.g = hslTarget.g==0.0 ? 0.0 : hslTarget.g*saturation + hslSource.g*(1.0-saturation);
        float gamma = pow(2.0, (0.5-hslTarget.b)*2.0);
        hslSource.b = pow(hslSource.b, gamma);

        return HSLtoRGB(hslSource);
    }

    vec4 colorize(vec4 sourceColor, float targetHue, float saturation) {
        vec4 hslSource = RGBtoHSL(sourceColor);

        hslSource.r = targetHue;
        hslSource.g = saturation + hslSource.g*(1.0-saturation);

        return HSLtoRGB(hslSource);
    }
"""
    }
}
