precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include tex 1

// Vignette blend: the source inside the vignette (u_ModelTransform places it; u_Hardness 0..100
// widens the sharp centre, u_Vignetting 0..100 its strength), source2 outside, by u_Intensity
// (0..100).
uniform float u_Intensity;
uniform float u_Hardness;
uniform float u_Vignetting;

vec4 vignetteBlend(vec2 pos, vec2 outPos) {
    vec4 a = texture2D(u_Tex0, proj0(pos));
    vec4 b = texture2D(u_Tex1, proj1(pos));
    float r = length((u_ModelTransform * vec3(pos, 1.0)).xy);
    float h = clamp(u_Hardness * 0.01, 0.0, 0.99);
    float k = smoothstep(h, 1.0 + (1.0 - h), r) * clamp(u_Vignetting * 0.01, 0.0, 1.0);
    return mix(a, b, k * clamp(u_Intensity * 0.01, 0.0, 1.0));
}

#include mainWithOutPos vignetteBlend
