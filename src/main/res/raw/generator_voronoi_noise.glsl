precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Voronoi noise: distance to the nearest of jittered cell centres (jitter u_Variability), u_Count cells per unit, shaded from u_Color1 (centre) to u_Color2 (edge), posterized.
#include random
uniform int u_Count;
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform float u_Variability;
uniform float u_PosterizeCount;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy * float(u_Count < 1 ? 1 : u_Count);
    vec2 cell = floor(u);
    float best = 10.0;
    for (int i = -1; i <= 1; ++i) {
        for (int j = -1; j <= 1; ++j) {
            vec2 id = cell + vec2(float(i), float(j));
            vec2 c = id + 0.5 + (rand2(id) - 0.5) * u_Variability * 0.01;
            best = min(best, length(u - c));
        }
    }
    float n = max(u_PosterizeCount, 2.0) - 1.0;
    return mix(u_Color1, u_Color2, floor(clamp(best, 0.0, 1.0) * n + 0.5) / n);
}

#include mainWithOutPos generate
