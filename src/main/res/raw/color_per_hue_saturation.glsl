precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Changes the saturation of the pixels whose hue is near u_Hue (degrees) by u_SaturationIn
// (-100..100) and of the others by u_SaturationOut. u_Tolerance (0..180 degrees) is the hue range
// and u_Hardness (0..100) the sharpness of its edge.
uniform float u_Hue;
uniform float u_Hardness;
uniform float u_Tolerance;
uniform float u_SaturationIn;
uniform float u_SaturationOut;

float hueWeight(vec4 hsl) {
    float d = abs(hsl.r - fmod(u_Hue, 360.0));
    if (d > 180.0) d = 360.0 - d;
    float tol = max(u_Tolerance, 0.5);
    float soft = tol * (1.0 - clamp(u_Hardness * 0.01, 0.0, 0.99));
    return (1.0 - smoothstep(tol - soft, tol, d)) * smoothstep(0.0, 0.1, hsl.g);
}

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec4 hsl = RGBtoHSL(inc);
    float b = mix(u_SaturationOut, u_SaturationIn, hueWeight(hsl)) * 0.01;
    hsl.g = clamp(b > 0.0 ? hsl.g + (1.0 - hsl.g) * b : hsl.g * (1.0 + b), 0.0, 1.0);
    vec4 outc = HSLtoRGB(hsl);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
