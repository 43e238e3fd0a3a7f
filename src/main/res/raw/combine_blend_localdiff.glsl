precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include tex 1

// Local difference blend of the source with source2 (usually its blur): base weight u_Kbase on
// the source, plus u_Krel times the signed difference and u_Kabs times the absolute difference,
// scaled by u_Intensity (0..100). A non-zero u_Radius takes the difference between the source and
// a shifted copy along u_Angle (degrees) instead, giving an emboss-like relief.
uniform float u_Kbase;
uniform float u_Krel;
uniform float u_Kabs;
uniform float u_Intensity;
uniform float u_Radius;
uniform float u_Angle;

vec4 localDiff(vec2 pos, vec2 outPos) {
    vec4 a = texture2D(u_Tex0, proj0(pos));
    vec4 b = texture2D(u_Tex1, proj1(pos));
    if (u_Radius != 0.0) {
        float ang = u_Angle * M_PI / 180.0;
        vec2 d = vec2(cos(ang), sin(ang)) * u_Radius * 0.001;
        b = texture2D(u_Tex1, proj1(pos + d));
    }
    vec3 diff = a.rgb - b.rgb;
    float k = u_Intensity * 0.02;
    vec3 c = a.rgb * u_Kbase + (u_Krel * diff + u_Kabs * abs(diff)) * k;
    return vec4(clamp(c, 0.0, 1.0), a.a);
}

#include mainWithOutPos localDiff
