precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include random
// Globe: inside the model circle the picture is seen through a sphere; u_Intensity (percent) sets
// the bulge, u_Power (percent) its profile, u_Perturbation a seeded ripple of the surface.
uniform float u_Intensity;
uniform float u_Perturbation;
uniform float u_Seed;
uniform float u_Power;

vec4 globe(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float r = length(u);
    if (r < 1.0) {
        float z = sqrt(1.0 - r * r);
        float k = pow(1.0 - z, 0.5 + u_Power * 0.02);
        vec2 d = u * (1.0 - k) * u_Intensity * 0.02;
        vec2 n = rand2rel(floor(u * 8.0) + u_Seed);
        d += n * u_Perturbation * 0.001 * z;
        pos -= d / max(0.0001, length(vec2(u_ModelTransform[0][0], u_ModelTransform[0][1])));
    }
    return texture2D(u_Tex0, proj0(pos));
}

#include mainWithOutPos globe
