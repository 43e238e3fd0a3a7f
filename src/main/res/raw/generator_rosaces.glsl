precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Rosaces: a grid of u_Count-fold rosettes (flower outlines) of u_Color1 on u_Color2; u_Regularity keeps them aligned, u_Distribution sets how many cells hold one, u_Seed varies them; u_Perspective tilts the plane.
#include random
#include perspective
uniform int u_Count;
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform float u_Regularity;
uniform float u_Distribution;
uniform float u_Seed;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = perspective((u_ModelTransform * vec3(pos, 1.0)).xy) * 3.0;
    vec2 id = floor(u);
    vec2 local = fract(u) - 0.5;
    vec2 rnd = rand2relSeeded(id, u_Seed);
    if (rnd.y + 0.5 > u_Distribution * 0.01) return u_Color2;
    float petals = float(u_Count < 1 ? 1 : u_Count);
    float a = getVecAngle(local) + rnd.x * (1.0 - u_Regularity * 0.01) * M_PI;
    float r = length(local);
    float shape = 0.3 + 0.15 * cos(a * petals);
    float line = abs(r - shape);
    return mix(u_Color1, u_Color2, smoothstep(0.01, 0.03, min(line, abs(r - shape * 0.5))));
}

#include mainWithOutPos generate
