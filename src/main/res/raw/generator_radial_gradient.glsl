precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Radial gradient from u_Color1 at the centre to u_Color2 at radius 1 of the model transform; u_Hardness (0..100) sharpens it; posterized.
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform float u_PosterizeCount;
uniform float u_Hardness;

vec4 posterize(vec4 a, vec4 b, float k) {
    float n = max(u_PosterizeCount, 2.0) - 1.0;
    return mix(a, b, floor(clamp(k, 0.0, 1.0) * n + 0.5) / n);
}

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float h = clamp(u_Hardness * 0.01, 0.0, 0.99);
    return posterize(u_Color1, u_Color2, smoothstep(h, 1.0, length(u)));
}

#include mainWithOutPos generate
