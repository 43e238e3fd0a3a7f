precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Height shadow: the picture's lightness is read as a height; a pixel lower than its neighbour
// toward the light (u_Direction) gets shaded, a higher one lit. u_Intensity (0..100) scales the
// effect, u_Dampening (0..100) smooths it.
uniform float u_Intensity;
uniform float u_Dampening;
uniform vec2 u_Direction;

float height(vec2 p) {
    return dot(texture2D(u_Tex0, proj0(p)).rgb, vec3(0.2126, 0.7152, 0.0722));
}

vec4 heightShadow(vec2 pos, vec2 outPos) {
    vec4 c = texture2D(u_Tex0, proj0(pos));
    vec2 d = normalize(u_Direction + vec2(0.00001)) * (2.0 / u_outDim.y) * (1.0 + u_Dampening * 0.05);
    float slope = height(pos + d) - height(pos - d);
    float k = slope * u_Intensity * 0.05;
    vec3 rgb = k > 0.0 ? c.rgb * (1.0 - min(k, 1.0)) : mix(c.rgb, vec3(1.0), min(-k, 1.0));
    return vec4(rgb, c.a);
}

#include mainWithOutPos heightShadow
