/*
 * Emits GLSL that converts between RGB and HSL. The HSL value holds hue in degrees in .r,
 * saturation in .g and lightness in .b, and alpha passes through unchanged. RGBtoHSL and
 * RGBtoHSLfromFloats apply one shared formula to different inputs. HSLtoRGB calls hueToRGB, which
 * the text defines before it. The code calls fmod, which GLSL does not provide, so a definition
 * must appear earlier in the shader.
 */
package com.bravotec.paplib.filter

import com.bravotec.util.GLUtilities
import com.bravotec.util.TypedFunction1

/*
    Provides a set of useful functions for color manipulation.

        vec4 RGBtoHSLfromFloats(float r, float g, float b, float a)
        vec4 RGBtoHSL(vec4 color)
        float hueToRGB(float p, float q, float h)
        vec4 HSLtoRGB(vec4 color)
 */
object HslColorInclude: TypedFunction1<GLUtilities.IncludeArgs, String> {
    /**
     * The arguments are not read.
     */
    override fun eval(arg: GLUtilities.IncludeArgs): String {
        // Hue comes from whichever channel is largest. Pure red gives g - b = 0, so h = fmod(360,
        // 360) = 0, and pure green gives 120. When all three channels are equal, both hue and
        // saturation are 0. Lightness is the midpoint of the max and min. Saturation divides the
        // range by max + min when l <= 0.5 and by 2 - max - min otherwise. HSLtoRGB scales the
        // wrapped hue to [0,1], sets p = 2l - q, and samples hueToRGB at h + 1/3, h and h - 1/3.
        // hueToRGB wraps once and returns a piecewise ramp, and each output channel is clamped to
        // [0,1]. For (0, 1, 0.5): q = 1 and p = 0, so red = q = 1 while green and blue = p = 0.
        return """
    vec4 RGBtoHSLfromFloats(float r, float g, float b, float a)
{
    //	Minimum and Maximum RGB values are used in the HSL calculations
    float mini = min(r, min(g, b));
    float maxi = max(r, max(g, b));

    //  Calculate the Hue
    float h = 0.0; // 98

    if (maxi == mini)
        h = 0.0;
    else if (maxi == r)
        h = fmod(((60.0 * (g - b) / (maxi - mini)) + 360.0), 360.0);
    else if (maxi == g)
        h = (60.0 * (b - r) / (maxi - mini)) + 120.0;
    else if (maxi == b)
        h = (60.0 * (r - g) / (maxi - mini)) + 240.0;

    //  Calculate the Luminiance
    float l = (maxi + mini) / 2.0;

    //  Calculate the Saturation
    float s = 0.0;

    if (maxi == mini)
        s = 0.0;
    else if (l <= 0.5)
        s = (maxi - mini) / (maxi + mini);
    else
        s = (maxi - mini) / (2.0 - maxi - mini);

    vec4 hsl;
    hsl.r = h;
    hsl.g = s;
    hsl.b = l;
    hsl.a = a;
    return hsl;
}

vec4 RGBtoHSL(vec4 inc)
{
    //  Get RGB values in the range 0 - 1
    float r = inc.r;
	float g = inc.g;
	float b = inc.b;

    //	Minimum and Maximum RGB values are used in the HSL calculations
    float mini = min(r, min(g, b));
    float maxi = max(r, max(g, b));

    //  Calculate the Hue
    float h = 0.0;

    if (maxi == mini)
        h = 0.0;
    else if (maxi == r)
        h = fmod(((60.0 * (g - b) / (maxi - mini)) + 360.0), 360.0);
    else if (maxi == g)
        h = (60.0 * (b - r) / (maxi - mini)) + 120.0;
    else if (maxi == b)
        h = (60.0 * (r - g) / (maxi - mini)) + 240.0;

    //  Calculate the Luminiance
    float l = (maxi + mini) / 2.0;

    //  Calculate the Saturation
    float s = 0.0;

    if (maxi == mini)
        s = 0.0;
    else if (l <= 0.5)
        s = (maxi - mini) / (maxi + mini);
    else
        s = (maxi - mini) / (2.0 - maxi - mini);

    vec4 hsl;
    hsl.r = h;
    hsl.g = s;
    hsl.b = l;
    hsl.a = inc.a;
    return hsl;
}

float hueToRGB(float p, float q, float h)
{
    if (h < 0.0) h += 1.0;

    if (h > 1.0 ) h -= 1.0;

    if (6.0 * h < 1.0)
    {
        return p + ((q - p) * 6.0 * h);
    }

    if (2.0 * h < 1.0 )
    {
        return  q;
    }

    if (3.0 * h < 2.0)
    {
        return p + ( (q - p) * 6.0 * ((2.0 / 3.0) - h) );
    }

    return p;
}

vec4 HSLtoRGB(vec4 inc) {
    //  Formula needs all values between 0 - 1.
    float h = fmod(inc.r, 360.0);
    h /= 360.0;
    float s = inc.g;
    float l = inc.b;

    float q = 0.0;

    if (l < 0.5)
        q = l * (1.0 + s);
    else
        q = (l + s) - (s * l);

    float p = 2.0 * l - q;

    float r = max(0.0, hueToRGB(p, q, h + (1.0 / 3.0)));
    float g = max(0.0, hueToRGB(p, q, h));
    float b = max(0.0, hueToRGB(p, q, h - (1.0 / 3.0)));

    vec4 outc;
    outc.r = min(r, 1.0);
    outc.g = min(g, 1.0);
    outc.b = min(b, 1.0);
    outc.a = inc.a;

    return outc;
}"""
    }
}
