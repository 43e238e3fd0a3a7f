precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Double sine: the picture is waved along both axes of the model frame at once (a wave of period
// 1 in model space across each axis), each point moving by up to u_Intensity hundredths of a model
// unit; u_Dampening (percent) weakens the waves away from the model centre (positive) or toward
// it (negative).
uniform float u_Intensity;
uniform float u_Dampening;
uniform mat3 u_InverseModelTransform;

vec4 doubleSine(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float r = min(1.0, length(u));
    float damp = 1.0;
    if (u_Dampening > 0.0) damp = 1.0 - u_Dampening * 0.01 * r;
    else if (u_Dampening < 0.0) damp = 1.0 + u_Dampening * 0.01 * (1.0 - r);
    vec2 d = vec2(sin(u.y * M_2PI), sin(u.x * M_2PI)) * u_Intensity * 0.01 * damp;
    pos = (u_InverseModelTransform * vec3(u + d, 1.0)).xy;
    return texture2D(u_Tex0, proj0(pos));
}

#include mainWithOutPos doubleSine
