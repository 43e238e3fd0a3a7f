precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// RGB wave offset: each channel is read through its transform (u_ModelTransform1..3) and shifted
// sideways by a sine wave along y; u_Power sets the wave's amplitude.
uniform float u_Power;
uniform mat3 u_ModelTransform1;
uniform mat3 u_ModelTransform2;
uniform mat3 u_ModelTransform3;

vec2 wavePos(mat3 m, vec2 pos) {
    vec3 t = m * vec3(pos, 1.0);
    float scale = length(vec2(m[0][0], m[0][1]));
    float shift = sin(pos.y * 20.0 * scale + t.y * 4.0) * (0.02 + u_Power * 0.001);
    return vec2(pos.x + shift + t.x - pos.x * scale, pos.y);
}

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    float r = texture2D(u_Tex0, proj0(wavePos(u_ModelTransform1, pos))).r;
    float g = texture2D(u_Tex0, proj0(wavePos(u_ModelTransform2, pos))).g;
    float b = texture2D(u_Tex0, proj0(wavePos(u_ModelTransform3, pos))).b;
    vec4 outc = vec4(r, g, b, inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
