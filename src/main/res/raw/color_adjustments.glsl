precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl

// Colour pass of the adjustments. Brightness is an offset (-1..1), saturation and contrast are
// factors (1 = unchanged), the hue shift is in degrees, and vignetting (-1..1) darkens (or
// lightens when negative) away from the model shape's centre.
uniform mat3 u_InverseModelTransform;
uniform float u_Brightness;
uniform float u_Saturation;
uniform float u_Contrast;
uniform float u_HueShift;
uniform float u_Vignetting;
uniform float u_BlurVignetting;

vec4 adjust(vec2 pos, vec2 outPos) {
    vec4 c = texture2D(u_Tex0, proj0(pos));
    vec3 rgb = c.rgb + u_Brightness;
    rgb = (rgb - 0.5) * u_Contrast + 0.5;
    float grey = dot(rgb, vec3(0.2126, 0.7152, 0.0722));
    rgb = grey + (rgb - grey) * u_Saturation;
    vec4 outc = vec4(clamp(rgb, 0.0, 1.0), c.a);
    if (u_HueShift != 0.0) {
        vec4 hsl = RGBtoHSL(outc);
        hsl.r = fmod(hsl.r + u_HueShift, 360.0);
        outc = HSLtoRGB(hsl);
    }
    if (u_Vignetting != 0.0) {
        vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
        float v = smoothstep(0.3, 1.3, length(u)) * u_Vignetting;
        outc.rgb = v > 0.0 ? outc.rgb * (1.0 - v) : mix(outc.rgb, vec3(1.0), -v);
    }
    return outc;
}

#include mainWithOutPos adjust
