precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Checkerboard of u_Color1 and u_Color2; u_Mode 0 squares, 1 diamonds (rotated 45 degrees), 2 triangles.
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform float u_Mode;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy * 4.0;
    if (u_Mode > 0.5 && u_Mode < 1.5) u = vec2(u.x + u.y, u.y - u.x) * 0.7071;
    vec2 c = floor(u);
    float k = fmod(c.x + c.y, 2.0);
    if (u_Mode > 1.5) k = fract(u.x) > fract(u.y) ? k : 1.0 - k;
    return mix(u_Color1, u_Color2, k);
}

#include mainWithOutPos generate
