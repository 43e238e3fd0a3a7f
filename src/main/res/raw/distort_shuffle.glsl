precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include random
// Square shuffle: each square of the model grid shows a neighbouring square picked by the seeded
// hash of its cell and u_Phase, moved by up to u_Intensity percent of a cell.
uniform float u_Intensity;
uniform float u_Phase;

vec4 shuffle(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    vec2 cell = floor(u);
    vec2 r = rand2(cell + vec2(u_Phase * 0.37, u_Phase * 0.11)) - 0.5;
    vec2 off = floor(r * 3.0 + 0.5) * u_Intensity * 0.01 * 5.0;
    vec2 v = u + off;
    mat2 mm = mat2(u_ModelTransform[0].xy, u_ModelTransform[1].xy);
    vec2 t = u_ModelTransform[2].xy;
    mat2 inv = mat2(mm[1][1], -mm[0][1], -mm[1][0], mm[0][0]) / (mm[0][0] * mm[1][1] - mm[1][0] * mm[0][1]);
    return texture2D(u_Tex0, proj0(inv * (v - t)));
}

#include perspective
#include mainWithOutPosAndPerspective shuffle
