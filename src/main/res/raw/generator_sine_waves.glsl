precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Sine waves: u_Count superposed sine waves with random directions (u_Seed, u_Variability) and amplitudes (u_Intensity); the sum picks among u_Color1, u_Color2 and u_Color3, u_Distribution shifting the balance; u_Perspective tilts the plane.
#include random
#include perspective
uniform int u_Count;
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform vec4 u_Color3;
uniform float u_Variability;
uniform float u_Distribution;
uniform float u_Intensity;
uniform float u_Seed;

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = perspective((u_ModelTransform * vec3(pos, 1.0)).xy);
    float s = 0.0;
    for (int i = 0; i < 16; ++i) {
        if (i >= u_Count) break;
        vec2 r = rand2relSeeded(vec2(float(i), 0.5), u_Seed);
        float a = r.x * u_Variability * 0.01 * M_2PI;
        float f = 3.0 + float(i) * 2.0;
        s += sin(dot(u, vec2(cos(a), sin(a))) * f + r.y * M_2PI) * (1.0 + u_Intensity * 0.01 * r.y);
    }
    s = s / float(u_Count < 1 ? 1 : u_Count) * 0.5 + 0.5 + (u_Distribution - 50.0) * 0.01;
    return s < 0.5 ? mix(u_Color1, u_Color2, clamp(s * 2.0, 0.0, 1.0)) : mix(u_Color2, u_Color3, clamp(s * 2.0 - 1.0, 0.0, 1.0));
}

#include mainWithOutPos generate
