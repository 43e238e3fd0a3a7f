precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Circle streaks: u_Count concentric ring bands around the model centre, of radius u_Radius (varied by u_RadiusVariability) broken into arcs whose colours mix u_Color1 and u_Color2 (varied by u_ColorVariability), jittered by u_Variability, posterized.
#include random
#include hsl
uniform int u_Count;
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform float u_Variability;
uniform float u_PosterizeCount;
uniform float u_ColorVariability;
uniform float u_Radius;
uniform float u_RadiusVariability;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float count = float(u_Count < 1 ? 1 : u_Count);
    float r = length(u) / max(u_Radius * 0.01, 0.01) * count;
    float ring = floor(r);
    float a = getVecAngle(u) / M_2PI + 0.5;
    float arcs = 3.0 + floor(rand(ring + 0.31) * 6.0);
    float arc = floor(fract(a + rand(ring) * u_Variability * 0.01) * arcs);
    vec2 rnd = rand2(vec2(ring, arc));
    float n = max(u_PosterizeCount, 2.0) - 1.0;
    vec4 c = mix(u_Color1, u_Color2, floor(rnd.x * n + 0.5) / n);
    vec4 hsl = RGBtoHSL(c);
    hsl.r += (rnd.y - 0.5) * u_ColorVariability * 3.6;
    float w = 1.0 - u_RadiusVariability * 0.01 * rand(ring + 5.0);
    float inBand = step(abs(fract(r) - 0.5) * 2.0, w);
    return mix(u_Color2, HSLtoRGB(hsl), inBand);
}

#include mainWithOutPos generate
