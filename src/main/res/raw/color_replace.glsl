precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Replaces the colours within u_Tolerance (0..100) of u_Color1 by u_Color2, keeping the pixel's
// offset from u_Color1; u_Dampening (0..100) widens the soft edge of the selection.
uniform float u_Tolerance;
uniform float u_Dampening;
uniform vec4 u_Color1;
uniform vec4 u_Color2;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    float d = distance(inc.rgb, u_Color1.rgb) / 1.732;
    float tol = u_Tolerance * 0.01;
    float soft = max(u_Dampening * 0.01 * 0.5, 0.001);
    float k = 1.0 - smoothstep(tol, tol + soft, d);
    vec3 replaced = clamp(u_Color2.rgb + (inc.rgb - u_Color1.rgb), 0.0, 1.0);
    vec4 outc = vec4(mix(inc.rgb, replaced, k), inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
