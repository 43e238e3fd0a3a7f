precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include random
// Woven border: like the plain external border (the picture is texture 0's [0, 1] square), but the
// inner edge is a sine wave along each side reaching into the picture by up to a quarter of that
// side's width (u_Left... in hundredths of the height), phase u_Phase; u_Variability (0..100)
// varies the amplitude per wave with the seed.
uniform vec4 u_Color;
uniform float u_Left;
uniform float u_Right;
uniform float u_Top;
uniform float u_Bottom;
uniform float u_Phase;
uniform float u_Seed;
uniform float u_Variability;

float wave(float t, float w) {
    float u = (u_ModelTransform * vec3(t, 0.0, 1.0)).x * 8.0 + u_Phase * 0.0628;
    float k = 1.0 - u_Variability * 0.01 * rand2(vec2(floor(u / M_2PI), u_Seed)).x;
    return w * 0.25 * k * (0.5 + 0.5 * sin(u));
}

vec4 border(vec2 pos, vec2 outPos) {
    vec2 t = proj0(pos);
    if (t.x < wave(outPos.y, u_Left)
            || t.x > 1.0 - wave(outPos.y + 10.0, u_Right)
            || t.y < wave(outPos.x + 20.0, u_Top)
            || t.y > 1.0 - wave(outPos.x + 30.0, u_Bottom)) return u_Color;
    return texture2D(u_Tex0, t);
}

#include mainWithOutPos border
