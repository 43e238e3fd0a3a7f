precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Dark variant: the ghosts only darken (minimum with the picture).
// Linear ghosting: u_Count copies of the picture, shifted step by step along the view transform's
// offset, are averaged over it with weights decaying by u_Dampening (0..100); u_Intensity
// (0..100) is the ghosts' share.
uniform float u_Intensity;
uniform float u_Count;
uniform float u_Dampening;

vec4 ghost(vec2 pos, vec2 outPos) {
    vec4 c = texture2D(u_Tex0, proj0(pos));
    vec2 shift = (u_ViewTransform * vec3(pos, 1.0)).xy - pos;
    vec3 sum = vec3(0.0);
    float total = 0.0;
    float w = 1.0;
    for (int i = 1; i <= 20; ++i) {
        if (float(i) > u_Count) break;
        vec3 g = texture2D(u_Tex0, proj0(pos - shift * float(i))).rgb;
        sum += g * w;
        total += w;
        w *= 1.0 - u_Dampening * 0.01;
    }
    if (total == 0.0) return c;
    return vec4(min(c.rgb, mix(c.rgb, sum / total, clamp(u_Intensity * 0.01, 0.0, 1.0))), c.a);
}

#include mainWithOutPos ghost
