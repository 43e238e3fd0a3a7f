precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include random
// Marble: displaces the picture by u_Count octaves of smooth noise of the model frame, by up to
// u_Intensity percent of the height; u_Phase moves the noise.
uniform float u_Intensity;
uniform int u_Count;
uniform float u_Phase;

vec4 marble(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy + vec2(u_Phase * 0.01, 0.0);
    vec2 d = vec2(0.0);
    float w = 1.0;
    float s = 1.0;
    for (int i = 0; i < 10; ++i) {
        if (i >= u_Count) break;
        d += w * (interpolatedRand2(u * s + float(i) * 7.3) - 0.5);
        w *= 0.5;
        s *= 2.0;
    }
    return texture2D(u_Tex0, proj0(pos + d * u_Intensity * 0.04));
}

#include mainWithOutPos marble
