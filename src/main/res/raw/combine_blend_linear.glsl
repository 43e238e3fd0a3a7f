precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include tex 1

// Linear blend: u_K1 * source + u_K2 * source2, with an optional vignette (u_Vignetting 0..100,
// u_Hardness 0..100) that fades the blend back to the source toward the edges.
uniform float u_K1;
uniform float u_K2;
uniform float u_Hardness;
uniform float u_Vignetting;

vec4 linearBlend(vec2 pos, vec2 outPos) {
    vec4 a = texture2D(u_Tex0, proj0(pos));
    vec4 b = texture2D(u_Tex1, proj1(pos));
    vec4 c = vec4(clamp(a.rgb * u_K1 + b.rgb * u_K2, 0.0, 1.0), a.a);
    if (u_Vignetting != 0.0) {
        float r = length((u_ModelTransform * vec3(pos, 1.0)).xy);
        float h = clamp(u_Hardness * 0.01, 0.0, 0.99);
        float k = smoothstep(h, 1.0 + (1.0 - h), r) * clamp(u_Vignetting * 0.01, 0.0, 1.0);
        c = mix(c, a, k);
    }
    return c;
}

#include mainWithOutPos linearBlend
