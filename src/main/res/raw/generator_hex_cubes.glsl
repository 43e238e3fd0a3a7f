precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Hexagonal tiling drawn as cubes: three faces u_Color1..3 around each hexagon centre, edges of width u_Thickness in u_Color4.
#include hexagon
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform vec4 u_Color3;
uniform vec4 u_Color4;
uniform float u_Thickness;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy * 4.0;
    vec4 h = hexPolarCoords(u);
    float a = fmod(h.x + M_PI / 6.0 + M_2PI, M_2PI);
    vec4 face = a < M_2PI / 3.0 ? u_Color1 : (a < 2.0 * M_2PI / 3.0 ? u_Color2 : u_Color3);
    float edge = min(h.y, abs(fract(a / (M_2PI / 3.0) + 0.5) - 0.5) * 0.6);
    return edge < u_Thickness * 0.002 ? u_Color4 : face;
}

#include mainWithOutPos generate
