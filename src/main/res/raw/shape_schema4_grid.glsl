precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Schematic grid: the picture's luminance is quantised to u_Levels grey levels; cells of the model
// grid whose corners differ by more than u_Tolerance get u_Color outlines u_Thickness (fraction of
// a cell) wide. u_Mode 1 keeps the quantised picture beneath, 0 draws on white; u_Intensity
// (percent) mixes the result with the source.
uniform float u_Levels;
uniform float u_Tolerance;
uniform int u_Mode;
uniform float u_Intensity;
uniform float u_Thickness;
uniform vec4 u_Color;

float lum(vec2 p) {
    return dot(texture2D(u_Tex0, proj0(p)).rgb, vec3(0.299, 0.587, 0.114));
}

vec4 schema(vec2 pos, vec2 outPos) {
    vec4 src = texture2D(u_Tex0, proj0(pos));
    float levels = max(2.0, u_Levels);
    float q = floor(lum(pos) * (levels - 1.0) + 0.5) / (levels - 1.0);
    vec4 bg = u_Mode == 1 ? vec4(vec3(q), src.a) : vec4(1.0);
    // Cell corners in picture space, through the inverse of the model matrix.
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy * 8.0;
    vec2 cell = floor(u);
    mat2 mm = mat2(u_ModelTransform[0].xy, u_ModelTransform[1].xy);
    vec2 t = u_ModelTransform[2].xy;
    mat2 inv = mat2(mm[1][1], -mm[0][1], -mm[1][0], mm[0][0]) / (mm[0][0] * mm[1][1] - mm[1][0] * mm[0][1]);
    float l00 = lum(inv * (cell / 8.0 - t));
    float l11 = lum(inv * ((cell + 1.0) / 8.0 - t));
    float l10 = lum(inv * ((cell + vec2(1.0, 0.0)) / 8.0 - t));
    float l01 = lum(inv * ((cell + vec2(0.0, 1.0)) / 8.0 - t));
    float contrast = max(max(l00, l11), max(l10, l01)) - min(min(l00, l11), min(l10, l01));
    vec2 f = fract(u);
    float edge = min(min(f.x, 1.0 - f.x), min(f.y, 1.0 - f.y));
    float k = contrast > u_Tolerance ? 1.0 - step(u_Thickness, edge) : 0.0;
    vec4 c = mix(bg, u_Color, k * u_Color.a);
    return mix(src, c, clamp(u_Intensity * 0.01, 0.0, 1.0));
}

#include mainWithOutPos schema
