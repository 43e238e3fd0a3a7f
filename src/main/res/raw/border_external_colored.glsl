precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// External border: the base class fits the picture inside the external borders, so whatever falls
// outside texture 0's [0, 1] square is border and gets u_Color. The per-side widths are declared
// for the shared border uniforms.
uniform vec4 u_Color;
uniform float u_Left;
uniform float u_Right;
uniform float u_Top;
uniform float u_Bottom;

vec4 border(vec2 pos, vec2 outPos) {
    vec2 t = proj0(pos);
    if (t.x < 0.0 || t.x > 1.0 || t.y < 0.0 || t.y > 1.0) return u_Color;
    return texture2D(u_Tex0, t);
}

#include mainWithOutPos border
