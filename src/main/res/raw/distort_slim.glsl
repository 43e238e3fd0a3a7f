precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Slim: across the model's y axis the picture is squeezed (u_Intensity < 0) or widened, most on
// the axis; the effect fades over u_Dampening percent of the model width.
uniform float u_Intensity;
uniform float u_Dampening;

vec4 slim(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float w = max(0.01, u_Dampening * 0.05);
    float k = exp(-u.x * u.x / (w * w)) * (1.0 - smoothstep(1.0, 1.5, abs(u.y)));
    u.x *= 1.0 - u_Intensity * 0.01 * k;
    mat2 mm = mat2(u_ModelTransform[0].xy, u_ModelTransform[1].xy);
    vec2 t = u_ModelTransform[2].xy;
    mat2 inv = mat2(mm[1][1], -mm[0][1], -mm[1][0], mm[0][0]) / (mm[0][0] * mm[1][1] - mm[1][0] * mm[0][1]);
    return texture2D(u_Tex0, proj0(inv * (u - t)));
}

#include mainWithOutPos slim
