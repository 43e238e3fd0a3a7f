precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Moire: five families of concentric rings (weights u_Intensity1..5) whose interference mixes u_Color1 and u_Color2; u_Thickness sets the ring width.
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform float u_Thickness;
uniform float u_Intensity1;
uniform float u_Intensity2;
uniform float u_Intensity3;
uniform float u_Intensity4;
uniform float u_Intensity5;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float f = 40.0 / max(u_Thickness * 0.1, 0.1);
    float s = u_Intensity1 * cos(length(u) * f)
            + u_Intensity2 * cos(length(u - vec2(0.3, 0.0)) * f)
            + u_Intensity3 * cos(length(u + vec2(0.3, 0.0)) * f)
            + u_Intensity4 * cos(length(u - vec2(0.0, 0.3)) * f)
            + u_Intensity5 * cos(length(u + vec2(0.0, 0.3)) * f);
    float w = max(u_Intensity1 + u_Intensity2 + u_Intensity3 + u_Intensity4 + u_Intensity5, 0.001);
    return mix(u_Color1, u_Color2, clamp(s / w * 0.5 + 0.5, 0.0, 1.0));
}

#include mainWithOutPos generate
