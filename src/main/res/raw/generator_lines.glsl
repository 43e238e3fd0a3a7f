precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Parallel lines of u_Color1 on u_Color2, one per model unit; u_Thickness (0..100) is the line's share.
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform float u_Thickness;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy * 10.0;
    float f = abs(fract(u.y) - 0.5) * 2.0;
    float aa = 20.0 / u_outDim.y * length(vec2(u_ModelTransform[0][0], u_ModelTransform[0][1]));
    return mix(u_Color1, u_Color2, smoothstep(u_Thickness * 0.01 - aa, u_Thickness * 0.01 + aa, f));
}

#include mainWithOutPos generate
