precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Darkens pixels by their brightness: the darker a pixel (below u_Range, 0..100) the more it is
// pulled toward black, by u_Intensity (0..100).
uniform float u_Intensity;
uniform float u_Range;

vec4 darken(vec2 pos, vec2 outPos) {
    vec4 c = texture2D(u_Tex0, proj0(pos));
    float l = dot(c.rgb, vec3(0.2126, 0.7152, 0.0722));
    float k = 1.0 - smoothstep(0.0, max(u_Range * 0.01, 0.001), l);
    return vec4(c.rgb * (1.0 - k * clamp(u_Intensity * 0.01, 0.0, 1.0)), c.a);
}

#include mainWithOutPos darken
