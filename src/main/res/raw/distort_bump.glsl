precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Bump: inside the model circle (radius 1 in model space) the picture bulges out like a lens,
// magnifying toward the centre by u_Intensity percent (negative values pinch); u_Dampening
// (percent) weakens the bulge toward the rim (positive) or toward the centre (negative).
uniform float u_Intensity;
uniform float u_Dampening;
uniform mat3 u_InverseModelTransform;

vec4 bump(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float r = length(u);
    if (r < 1.0 && r > 0.0) {
        float damp = 1.0;
        if (u_Dampening > 0.0) damp = 1.0 - u_Dampening * 0.01 * r;
        else if (u_Dampening < 0.0) damp = 1.0 + u_Dampening * 0.01 * (1.0 - r);
        float k = clamp(u_Intensity * 0.01 * damp, -0.95, 0.95);
        float r2 = k >= 0.0 ? mix(r, r * r, k) : mix(r, sqrt(r), -k);
        pos = (u_InverseModelTransform * vec3(u * (r2 / r), 1.0)).xy;
    }
    return texture2D(u_Tex0, proj0(pos));
}

#include mainWithOutPos bump
