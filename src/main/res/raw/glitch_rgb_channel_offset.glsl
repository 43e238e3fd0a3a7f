precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// RGB offset: red, green and blue are read through their own transforms (u_ModelTransform1..3).
// u_Dampening (vignetting, 0..100) fades the offset toward the centre of the picture.
uniform float u_Dampening;
uniform mat3 u_ModelTransform1;
uniform mat3 u_ModelTransform2;
uniform mat3 u_ModelTransform3;

vec2 offsetPos(mat3 m, vec2 pos) {
    vec2 moved = (m * vec3(pos, 1.0)).xy;
    float k = 1.0 - u_Dampening * 0.01 * (1.0 - min(1.0, length(pos)));
    return mix(pos, moved, k);
}

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    float r = texture2D(u_Tex0, proj0(offsetPos(u_ModelTransform1, pos))).r;
    float g = texture2D(u_Tex0, proj0(offsetPos(u_ModelTransform2, pos))).g;
    float b = texture2D(u_Tex0, proj0(offsetPos(u_ModelTransform3, pos))).b;
    vec4 outc = vec4(r, g, b, inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
