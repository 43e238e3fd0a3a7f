precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Emphasize: keeps the colours whose hue lies within u_Tolerance degrees of u_Color's hue (their
// saturation raised by u_Saturation percent) and turns every other colour grey; the closer a hue,
// the more colour it keeps. u_Intensity (0..100) mixes the result over the input.
uniform float u_Intensity;
uniform float u_Saturation;
uniform float u_Tolerance;
uniform vec4 u_Color;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec4 hsl = RGBtoHSL(inc);
    float target = RGBtoHSL(u_Color).x;
    float dh = abs(hsl.x - target);
    dh = min(dh, 360.0 - dh);
    float tol = max(u_Tolerance, 1.0);
    float keep = 1.0 - smoothstep(tol * 0.5, tol, dh);
    hsl.y = clamp(hsl.y * keep * (1.0 + u_Saturation * 0.01), 0.0, 1.0);
    vec4 outc = HSLtoRGB(hsl);
    outc = mix(inc, outc, clamp(u_Intensity * 0.01, 0.0, 1.0));
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
