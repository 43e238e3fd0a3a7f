precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include tex 1
// Bloom blend: the blurred copy (texture 1) is screened over the source. u_Range (0..100) keeps
// only its brighter part, u_Gamma (-100..100) bends its tones (positive: only the brightest
// glow), u_Normalize (0..100) pushes the glow toward full brightness of its own hue, and
// u_Intensity (percent, 50 doubles) scales it.
uniform float u_Intensity;
uniform float u_Gamma;
uniform float u_Range;
uniform float u_Normalize;

vec4 bloom(vec2 pos, vec2 outPos) {
    vec4 a = texture2D(u_Tex0, proj0(pos));
    vec3 b = texture2D(u_Tex1, proj1(pos)).rgb;
    float lum = dot(b, vec3(0.299, 0.587, 0.114));
    float th = clamp(u_Range * 0.01, 0.0, 0.99);
    if (th > 0.0) b *= smoothstep(th, 1.0, lum);
    b = pow(max(b, vec3(0.0)), vec3(exp(u_Gamma * 0.02)));
    float mx = max(b.r, max(b.g, b.b));
    if (mx > 0.0) b = mix(b, b / mx, clamp(u_Normalize * 0.01, 0.0, 1.0));
    b = clamp(b * u_Intensity * 0.02, 0.0, 1.0);
    return vec4(1.0 - (1.0 - a.rgb) * (1.0 - b), a.a);
}

#include mainWithOutPos bloom
