precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include hexagon
#include perspective
// Hex kaleidoscope: the model plane is tiled with hexagons (one unit across the flats); each one
// shows the triangle of the picture around the model centre, turned into its six sectors and,
// with u_AxialSym 1, mirrored inside each sector so that the tiles join seamlessly. u_Offset
// (degrees) turns the sampled triangle; u_Perspective (a focal factor) lays the tiling down.
uniform int u_AxialSym;
uniform float u_Offset;

// Back from model space to picture space through the inverse of the model matrix.
vec2 fromModel(vec2 v) {
    mat2 mm = mat2(u_ModelTransform[0].xy, u_ModelTransform[1].xy);
    mat2 inv = mat2(mm[1][1], -mm[0][1], -mm[1][0], mm[0][0]) / (mm[0][0] * mm[1][1] - mm[1][0] * mm[0][1]);
    return inv * (v - u_ModelTransform[2].xy);
}

vec4 hexKaleidoscope(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    vec2 hv = hexCoords(u).xy;
    float r = length(hv);
    float sector = M_PI / 3.0;
    float a = getVecAngle(hv, r) + M_PI;
    float k = floor(a / sector);
    float f = a - k * sector;
    if (u_AxialSym == 1) {
        f = f < sector * 0.5 ? f : sector - f;
    }
    float b = f + u_Offset * M_PI / 180.0 + M_PI * 0.5 - sector * 0.5;
    return texture2D(u_Tex0, proj0(fromModel(r * vec2(cos(b), sin(b)))));
}

#include mainWithOutPosAndPerspective hexKaleidoscope
