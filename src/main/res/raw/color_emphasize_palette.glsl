precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Keeps the colours close to one of the palette colours and desaturates the others. u_Tolerance
// (0..100) is the colour distance kept, u_Separation (hardness, 0..100) sharpens the edge,
// u_Saturation (0..100) boosts the kept colours and u_Intensity (0..100) sets how far the others
// are desaturated.
uniform float u_Intensity;
uniform float u_Saturation;
uniform float u_Tolerance;
uniform float u_Separation;
uniform sampler2D u_Palette;
uniform int u_ColorCount;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    float bestD = 1000.0;
    for (int i = 0; i < 64; ++i) {
        if (i >= u_ColorCount) break;
        vec3 c = texture2D(u_Palette, vec2((float(i) + 0.5) / float(u_ColorCount), 0.5)).rgb;
        bestD = min(bestD, distance(c, inc.rgb));
    }
    float tol = max(u_Tolerance * 0.01 * 1.732, 0.0001);
    float soft = tol * (1.0 - clamp(u_Separation * 0.01, 0.0, 0.99));
    float keep = 1.0 - smoothstep(tol - soft, tol, bestD);
    float grey = dot(inc.rgb, vec3(0.2126, 0.7152, 0.0722));
    vec3 kept = clamp(grey + (inc.rgb - grey) * (1.0 + u_Saturation * 0.01), 0.0, 1.0);
    vec3 other = mix(inc.rgb, vec3(grey), clamp(u_Intensity * 0.01, 0.0, 1.0));
    vec4 outc = vec4(mix(other, kept, keep), inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
