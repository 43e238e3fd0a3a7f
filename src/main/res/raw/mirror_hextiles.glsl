precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include random
#include perspective

#include hexagon
// Hex tiles: the model plane (u_ModelTransform; u_InverseModelTransform maps back) is cut into
// hexagons one unit across the flats; each
// tile shows the part of the picture around its own centre, magnified by u_Intensity percent
// (as through a glass block) and shifted at random by up to u_Distortion hundredths of a model unit;
// u_LowResColorBleed (0..100) floods each tile with the colour at its centre, u_SubAspectRatio
// stretches the tiles across x, and u_Perspective (a focal factor) lays the tiling down.
uniform float u_Distortion;
uniform float u_SubAspectRatio;
uniform float u_Intensity;
uniform float u_LowResColorBleed;
uniform mat3 u_InverseModelTransform;

// local offset (xy) in the tile and the tile's centre (zw), in model space
vec4 tile(vec2 v) {
    return hexCoords(v);
}

vec4 tiles(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    // u_SubAspectRatio stretches the tiles across x
    vec4 t = tile(vec2(u.x / u_SubAspectRatio, u.y));
    vec2 local = t.xy;
    vec2 centre = t.zw;
    vec2 jitter = (rand2(centre) - 0.5) * u_Distortion * 0.01;
    float k = 1.0 - clamp(u_Intensity * 0.01, -1.0, 0.95);
    vec2 v = centre + jitter + local * k;
    vec2 p = (u_InverseModelTransform * vec3(v.x * u_SubAspectRatio, v.y, 1.0)).xy;
    vec4 c = texture2D(u_Tex0, proj0(p));
    vec2 pc = (u_InverseModelTransform * vec3((centre + jitter).x * u_SubAspectRatio, (centre + jitter).y, 1.0)).xy;
    vec4 low = texture2D(u_Tex0, proj0(pc));
    return mix(c, low, clamp(u_LowResColorBleed * 0.01, 0.0, 1.0));
}

#include mainWithOutPosAndPerspective tiles

