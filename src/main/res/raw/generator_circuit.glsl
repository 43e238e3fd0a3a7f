precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Circuit board: u_Count cells per unit; traces of width u_Thickness (rounded corners u_Roundedness) run between cell centres chosen at random (u_Seed, u_Regularity, u_Distribution), with pads at the ends; u_Color1 traces on u_Color2; u_Perspective tilts the plane.
#include random
#include perspective
uniform int u_Count;
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform float u_Regularity;
uniform float u_Distribution;
uniform float u_Seed;
uniform float u_Thickness;
uniform float u_Roundedness;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = perspective((u_ModelTransform * vec3(pos, 1.0)).xy) * float(u_Count < 1 ? 1 : u_Count);
    vec2 id = floor(u);
    vec2 p = fract(u) - 0.5;
    vec2 rnd = rand2relSeeded(id, u_Seed) + 0.5;
    float w = u_Thickness * 0.002 + 0.01;
    float d = 10.0;
    if (rnd.x < u_Distribution * 0.01) {
        bool horizontal = rnd.y < 0.5 + (1.0 - u_Regularity * 0.01) * 0.25;
        d = horizontal ? abs(p.y) : abs(p.x);
        float c = u_Roundedness * 0.01;
        if (rnd.y > 0.8) d = abs(length(p - vec2(0.5)) - 0.5) * (1.0 - c) + d * c;
    }
    float pad = length(p) - 0.12;
    if (rand(id.x * 3.7 + id.y) < 0.15) d = min(d, max(pad, 0.0));
    return d < w ? u_Color1 : u_Color2;
}

#include mainWithOutPos generate
