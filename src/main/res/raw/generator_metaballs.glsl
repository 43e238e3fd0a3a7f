precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Metaballs: randomly placed blobs (u_Seed, spread u_Variability) whose summed field is thresholded; u_Color1 inside, u_Color2 outside, edge softness u_Hardness, size u_Intensity, u_Balance shifts the threshold, u_Dampening softens the field, u_ColorVariability varies the hue.
#include random
#include hsl
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform float u_Hardness;
uniform float u_Intensity;
uniform float u_Balance;
uniform float u_ColorVariability;
uniform float u_Variability;
uniform float u_Seed;
uniform float u_Dampening;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float field = 0.0;
    float hue = 0.0;
    for (int i = 0; i < 12; ++i) {
        vec2 c = (rand2relSeeded(vec2(float(i), 1.7), u_Seed) * 2.0) * (u_Variability * 0.01 + 0.2);
        float r = u_Intensity * 0.004 * (0.5 + rand2(vec2(float(i), 9.1)).x);
        float f = r * r / (dot(u - c, u - c) + u_Dampening * 0.0001);
        field += f;
        hue += f * rand2(vec2(float(i), 4.3)).y;
    }
    float t = 1.0 + u_Balance * 0.01;
    float soft = (1.0 - clamp(u_Hardness * 0.01, 0.0, 0.99)) * 0.5;
    float k = smoothstep(t - soft, t + soft, field);
    vec4 hsl = RGBtoHSL(u_Color1);
    hsl.r += (hue / max(field, 0.0001) - 0.5) * u_ColorVariability * 3.6;
    return mix(u_Color2, HSLtoRGB(hsl), k);
}

#include mainWithOutPos generate
