precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Linear gradient from u_Color1 to u_Color2 along the model's x axis (u_ModelTransform places and turns it), posterized to u_PosterizeCount levels.
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform float u_PosterizeCount;

vec4 posterize(vec4 a, vec4 b, float k) {
    float n = max(u_PosterizeCount, 2.0) - 1.0;
    return mix(a, b, floor(clamp(k, 0.0, 1.0) * n + 0.5) / n);
}

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    return posterize(u_Color1, u_Color2, u.x * 0.5 + 0.5);
}

#include mainWithOutPos generate
