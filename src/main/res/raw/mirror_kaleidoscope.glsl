precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include random
#include perspective
// Kaleidoscope: around the model centre the plane is cut into u_Count sectors, each showing the
// first one, mirrored every other time. u_Regularity (0..100) below 100 lets the sector edges
// wander with the radius, u_Roundedness (0..100) turns the rings from the polygon's into circles
// (at 0 the picture repeats along straight edges), and u_Perspective (a focal factor) lays the
// pattern on a receding plane.
uniform float u_Count;
uniform float u_Regularity;
uniform float u_Roundedness;

// Back from model space to picture space through the inverse of the model matrix.
vec2 fromModel(vec2 v) {
    mat2 mm = mat2(u_ModelTransform[0].xy, u_ModelTransform[1].xy);
    mat2 inv = mat2(mm[1][1], -mm[0][1], -mm[1][0], mm[0][0]) / (mm[0][0] * mm[1][1] - mm[1][0] * mm[0][1]);
    return inv * (v - u_ModelTransform[2].xy);
}

vec4 kaleidoscope(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float r = length(u);
    float n = max(1.0, u_Count);
    float sector = M_2PI / n;
    float a = getVecAngle(u, r) + M_PI * 0.5;
    a += (100.0 - u_Regularity) * 0.01 * 0.5 * sector * (interpolatedRand2(vec2(r * 4.0, 0.0)).x - 0.5);
    float k = floor(a / sector);
    float f = a - k * sector;
    if (fmod(k, 2.0) == 1.0) f = sector - f;
    // distance measured to the polygon's side, rounded toward the circle
    float polyR = r * cos(f - sector * 0.5) / cos(sector * 0.5);
    float rr = mix(polyR, r, clamp(u_Roundedness * 0.01, 0.0, 1.0));
    float b = f - M_PI * 0.5;
    return texture2D(u_Tex0, proj0(fromModel(rr * vec2(cos(b), sin(b)))));
}

#include mainWithOutPosAndPerspective kaleidoscope
