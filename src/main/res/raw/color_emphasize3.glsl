precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Emphasize with three colours: a colour keeps its saturation (raised by u_Saturation percent)
// as far as its hue lies within u_Tolerance degrees of the hue of u_Color1, u_Color2 or u_Color3,
// and turns grey elsewhere; u_Separation (0..100) sharpens the edge between kept and grey hues.
// u_Intensity (0..100) mixes the result over the input.
uniform float u_Intensity;
uniform float u_Saturation;
uniform float u_Tolerance;
uniform float u_Separation;
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform vec4 u_Color3;

float closeness(float hue, vec4 color) {
    float dh = abs(hue - RGBtoHSL(color).x);
    dh = min(dh, 360.0 - dh);
    float tol = max(u_Tolerance, 1.0);
    float soft = tol * 0.5 * (1.0 - clamp(u_Separation * 0.01, 0.0, 0.99));
    return 1.0 - smoothstep(tol - soft, tol, dh);
}

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec4 hsl = RGBtoHSL(inc);
    float keep = max(closeness(hsl.x, u_Color1), max(closeness(hsl.x, u_Color2), closeness(hsl.x, u_Color3)));
    hsl.y = clamp(hsl.y * keep * (1.0 + u_Saturation * 0.01), 0.0, 1.0);
    vec4 outc = HSLtoRGB(hsl);
    outc = mix(inc, outc, clamp(u_Intensity * 0.01, 0.0, 1.0));
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
