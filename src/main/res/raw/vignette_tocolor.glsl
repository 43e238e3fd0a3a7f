precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Vignette toward u_Color: away from the vignette's centre (u_ModelTransform) the picture fades
// to the colour, by u_Intensity (0..100); u_Hardness (0..100) sharpens the fall-off.
uniform float u_Intensity;
uniform float u_Hardness;
uniform vec4 u_Color;

vec4 vignette(vec2 pos, vec2 outPos) {
    vec4 c = texture2D(u_Tex0, proj0(pos));
    float r = length((u_ModelTransform * vec3(pos, 1.0)).xy);
    float h = clamp(u_Hardness * 0.01, 0.0, 0.99);
    float k = smoothstep(h * 0.9, 1.0 + (1.0 - h) * 0.5, r) * clamp(u_Intensity * 0.01, 0.0, 1.0);
    return vec4(mix(c.rgb, u_Color.rgb, k), c.a);
}

#include mainWithOutPos vignette
