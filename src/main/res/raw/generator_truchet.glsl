precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Truchet tiles: u_Count tiles per unit, each a random rotation of one of the enabled tile types (u_Type, u_Types of them: 1 quarter arcs, 2 diagonals, 3 triangles, 4 crosses), lines of u_Color1 on u_Color2; u_Regularity fixes the orientation, u_Distribution the share of drawn tiles.
#include random
uniform int u_Count;
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform float u_Regularity;
uniform float u_Distribution;
uniform int u_Type[8];
uniform int u_Types;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy * float(u_Count < 1 ? 1 : u_Count);
    vec2 id = floor(u);
    vec2 p = fract(u);
    vec2 rnd = rand2(id);
    if (u_Types == 0 || rnd.y > u_Distribution * 0.01) return u_Color2;
    if (rnd.x > u_Regularity * 0.01) p.x = 1.0 - p.x;
    int pickIdx = int(floor(rand(id.x * 7.1 + id.y * 3.3) * float(u_Types)));
    int type = 1;
    for (int i = 0; i < 8; ++i) { if (i == pickIdx) type = u_Type[i]; }
    float d;
    if (type == 1) d = min(abs(length(p) - 0.5), abs(length(p - 1.0) - 0.5));
    else if (type == 2) d = abs(p.x - p.y) * 0.7071;
    else if (type == 3) return p.x > p.y ? u_Color1 : u_Color2;
    else d = min(abs(p.x - 0.5), abs(p.y - 0.5));
    return mix(u_Color1, u_Color2, smoothstep(0.04, 0.08, d));
}

#include mainWithOutPos generate
