precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor
#include color

// Three colour spots (u_Color1..3, each placed by its inverse transform u_ModelTransformN)
// colourize the picture; their weights fall off with the distance to each spot. u_Saturation and
// u_Intensity (0..100) as in colorize.
uniform float u_Intensity;
uniform float u_Saturation;
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform vec4 u_Color3;
uniform mat3 u_ModelTransform1;
uniform mat3 u_ModelTransform2;
uniform mat3 u_ModelTransform3;

float spot(mat3 m, vec2 pos) {
    vec2 u = (m * vec3(pos, 1.0)).xy;
    return 1.0 / (0.05 + dot(u, u));
}

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    float w1 = spot(u_ModelTransform1, pos);
    float w2 = spot(u_ModelTransform2, pos);
    float w3 = spot(u_ModelTransform3, pos);
    float s = clamp(u_Saturation * 0.01, 0.0, 1.0);
    vec4 c = (colorize(inc, u_Color1, s) * w1 + colorize(inc, u_Color2, s) * w2
            + colorize(inc, u_Color3, s) * w3) / (w1 + w2 + w3);
    vec4 outc = vec4(mix(inc.rgb, c.rgb, clamp(u_Intensity * 0.01, 0.0, 1.0)), inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
