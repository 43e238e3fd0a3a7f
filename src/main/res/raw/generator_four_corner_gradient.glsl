precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Bilinear gradient between four corner colours (u_Color1 top-left, u_Color2 top-right, u_Color3 bottom-left, u_Color4 bottom-right), posterized.
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform vec4 u_Color3;
uniform vec4 u_Color4;
uniform float u_PosterizeCount;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float n = max(u_PosterizeCount, 2.0) - 1.0;
    vec2 k = floor(clamp(vec2(u.x / u_AspectRatio, u.y) * 0.5 + 0.5, 0.0, 1.0) * n + 0.5) / n;
    return mix(mix(u_Color3, u_Color4, k.x), mix(u_Color1, u_Color2, k.x), k.y);
}

#include mainWithOutPos generate
