precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Ripples: circular waves around the model centre, u_Count of them within the model circle
// (radius 1 in model space), moving each point along the radius by up to u_Intensity thousandths
// of a model unit and dying out past the circle; u_Dampening (percent) weakens them away from the
// centre.
uniform float u_Intensity;
uniform float u_Dampening;
uniform float u_Count;
uniform mat3 u_InverseModelTransform;

vec4 ripples(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float r = length(u);
    if (r > 0.0) {
        float damp = exp(-max(r - 1.0, 0.0) * 3.0) * (1.0 - clamp(u_Dampening * 0.01, -1.0, 1.0) * min(r, 1.0));
        float dr = sin(r * u_Count * M_2PI) * u_Intensity * 0.001 * damp;
        pos = (u_InverseModelTransform * vec3(u * ((r + dr) / r), 1.0)).xy;
    }
    return texture2D(u_Tex0, proj0(pos));
}

#include mainWithOutPos ripples
