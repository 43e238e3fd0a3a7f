precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Random soft gradients: smooth random hues around u_Color1, varied by u_ColorVariability (0..100), posterized; u_Seed changes the layout.
#include random
#include smoothrandom
#include hsl
uniform vec4 u_Color1;
uniform float u_PosterizeCount;
uniform float u_ColorVariability;
uniform float u_Seed;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    vec2 r = sineSurfaceRand2Seeded(u, u_Seed);
    vec4 hsl = RGBtoHSL(u_Color1);
    float n = max(u_PosterizeCount, 2.0) - 1.0;
    hsl.r += floor((r.x * u_ColorVariability * 3.6) / 360.0 * n + 0.5) / n * 360.0;
    hsl.b = clamp(hsl.b + floor(r.y * n + 0.5) / n * 0.5, 0.0, 1.0);
    return HSLtoRGB(hsl);
}

#include mainWithOutPos generate
