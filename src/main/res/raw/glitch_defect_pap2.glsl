precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Printing defect: the model frame's y axis is cut in bands; band i is shifted along x by the
// (i mod 6)-th decimal digit of u_Mode (0..9, centred on 4.5), times u_Intensity percent of a band.
uniform float u_Mode;
uniform float u_Intensity;

vec4 defect(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy * 4.0;
    float band = floor(u.y);
    float i = fmod(band, 6.0);
    float digit = fmod(floor(u_Mode / pow(10.0, i)), 10.0);
    u.x += (digit - 4.5) * u_Intensity * 0.01;
    u /= 4.0;
    mat2 mm = mat2(u_ModelTransform[0].xy, u_ModelTransform[1].xy);
    vec2 t = u_ModelTransform[2].xy;
    mat2 inv = mat2(mm[1][1], -mm[0][1], -mm[1][0], mm[0][0]) / (mm[0][0] * mm[1][1] - mm[1][0] * mm[0][1]);
    return texture2D(u_Tex0, proj0(inv * (u - t)));
}

#include mainWithOutPos defect
