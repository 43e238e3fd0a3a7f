precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Black and white by a channel mix: grey = red, green and blue weighted by u_Red, u_Green, u_Blue
// (percent). Mode 1 (normalized) divides by the weights' sum, mode 0 (unbound) keeps the raw sum.
// u_Intensity (0..100) mixes it over the input.
uniform float u_Intensity;
uniform float u_Red;
uniform float u_Green;
uniform float u_Blue;
uniform int u_Mode;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec3 w = vec3(u_Red, u_Green, u_Blue) * 0.01;
    float grey = dot(inc.rgb, w);
    if (u_Mode == 1) {
        float s = w.r + w.g + w.b;
        grey = abs(s) > 0.0001 ? grey / s : 0.0;
    }
    vec4 outc = mix(inc, vec4(vec3(clamp(grey, 0.0, 1.0)), inc.a), clamp(u_Intensity * 0.01, 0.0, 1.0));
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
