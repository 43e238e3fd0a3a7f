precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Rounded rectangle of u_Color1 on u_Color2: aspect u_SubAspectRatio, corner radius u_Roundedness (0..100), soft edge from u_Hardness, posterized.
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform float u_PosterizeCount;
uniform float u_Hardness;
uniform float u_Roundedness;
uniform float u_SubAspectRatio;

vec4 posterize(vec4 a, vec4 b, float k) {
    float n = max(u_PosterizeCount, 2.0) - 1.0;
    return mix(a, b, floor(clamp(k, 0.0, 1.0) * n + 0.5) / n);
}

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    vec2 halfSize = vec2(max(u_SubAspectRatio, 0.01), 1.0);
    float r = clamp(u_Roundedness * 0.01, 0.0, 1.0) * min(halfSize.x, halfSize.y);
    vec2 q = abs(u) - halfSize + r;
    float d = length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;
    float soft = 1.0 - clamp(u_Hardness * 0.01, 0.0, 0.99);
    return posterize(u_Color1, u_Color2, smoothstep(-soft, 0.0, d));
}

#include mainWithOutPos generate
