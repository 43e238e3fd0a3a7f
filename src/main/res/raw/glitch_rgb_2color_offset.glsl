precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Two-colour offset: the image is split into two copies tinted by u_Color1 and u_Color2 (each
// read through its transform, u_ModelTransform1/2) and recombined additively, so that where the
// copies align the original colours come back. u_Dampening (vignetting) fades the offset toward
// the centre and u_Blur softens the copies.
uniform float u_Dampening;
uniform float u_Blur;
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform mat3 u_ModelTransform1;
uniform mat3 u_ModelTransform2;

vec3 sampleAt(mat3 m, vec2 pos) {
    vec2 moved = (m * vec3(pos, 1.0)).xy;
    float k = 1.0 - u_Dampening * 0.01 * (1.0 - min(1.0, length(pos)));
    vec2 p = mix(pos, moved, k);
    float r = u_Blur * 0.0001;
    return (texture2D(u_Tex0, proj0(p)).rgb * 2.0
        + texture2D(u_Tex0, proj0(p + vec2(r, 0.0))).rgb
        + texture2D(u_Tex0, proj0(p - vec2(r, 0.0))).rgb) * 0.25;
}

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec3 w = max(u_Color1.rgb + u_Color2.rgb, vec3(0.0001));
    vec3 c = sampleAt(u_ModelTransform1, pos) * u_Color1.rgb / w
           + sampleAt(u_ModelTransform2, pos) * u_Color2.rgb / w;
    vec4 outc = vec4(clamp(c, 0.0, 1.0), inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
