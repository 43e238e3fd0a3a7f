precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Voronoi gems: each cell is a faceted gem of a colour varied around u_Color1 (u_ColorVariability), lit from the top-left with specular highlights (u_Specular) and shadowed edges (u_Shadows); u_Regularity straightens the grid, u_ColorBleed blurs colours across edges, u_Gamma adjusts the result.
#include random
#include hsl
uniform vec4 u_Color1;
uniform float u_Regularity;
uniform float u_ColorVariability;
uniform float u_Specular;
uniform float u_ColorBleed;
uniform float u_Shadows;
uniform float u_Gamma;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy * 5.0;
    vec2 cell = floor(u);
    float d1 = 10.0;
    float d2 = 10.0;
    vec2 best = vec2(0.0);
    vec2 bestId = vec2(0.0);
    for (int i = -1; i <= 1; ++i) {
        for (int j = -1; j <= 1; ++j) {
            vec2 id = cell + vec2(float(i), float(j));
            vec2 c = id + 0.5 + (rand2(id) - 0.5) * (1.0 - u_Regularity * 0.01);
            float d = length(u - c);
            if (d < d1) { d2 = d1; d1 = d; best = c; bestId = id; }
            else if (d < d2) { d2 = d; }
        }
    }
    vec4 hsl = RGBtoHSL(u_Color1);
    hsl.r += (rand2(bestId + 0.37).x - 0.5) * u_ColorVariability * 3.6;
    vec4 base = HSLtoRGB(hsl);
    vec2 n2 = (u - best) * 1.5;
    vec3 normal = normalize(vec3(n2, 1.0));
    vec3 light = normalize(vec3(-0.5, 0.5, 1.0));
    float diffuse = max(dot(normal, light), 0.0);
    float spec = pow(max(dot(reflect(-light, normal), vec3(0.0, 0.0, 1.0)), 0.0), 20.0) * u_Specular * 0.01;
    float edge = smoothstep(0.0, 0.1 + u_ColorBleed * 0.002, d2 - d1);
    vec3 rgb = base.rgb * mix(1.0, diffuse, u_Shadows * 0.01) * mix(1.0 - u_Shadows * 0.01, 1.0, edge) + spec;
    rgb = pow(clamp(rgb, 0.0, 1.0), vec3(1.0 / max(u_Gamma, 0.01)));
    return vec4(rgb, 1.0);
}

#include mainWithOutPos generate
