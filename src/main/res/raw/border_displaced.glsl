precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include tex 1
// Displaced border: the external border of u_Color (whatever falls outside texture 0's [0, 1]
// square; u_Left... are the reported border widths in texture units) has its inner edge pushed in
// and out by the brightness of texture 1 (source2) and a slow wave of phase u_Phase, by up to
// u_Intensity percent of four border widths; u_Blur (0..100) softens that edge.
uniform vec4 u_Color;
uniform float u_Left;
uniform float u_Right;
uniform float u_Top;
uniform float u_Bottom;
uniform float u_Intensity;
uniform float u_Phase;
uniform float u_Blur;

vec4 border(vec2 pos, vec2 outPos) {
    vec2 t = proj0(pos);
    vec4 m = texture2D(u_Tex1, proj1(pos));
    float l = dot(m.rgb, vec3(0.299, 0.587, 0.114)) - 0.5;
    float w = 0.5 * sin(outPos.x * 7.0 + outPos.y * 5.0 + u_Phase * 0.0628);
    float k = (l + w * 0.5) * u_Intensity * 0.04;
    // signed distance into the picture, in border widths: below 0 is border
    float d = min(min(t.x / max(u_Left, 1e-5), (1.0 - t.x) / max(u_Right, 1e-5)),
                  min(t.y / max(u_Top, 1e-5), (1.0 - t.y) / max(u_Bottom, 1e-5))) + k;
    float soft = max(u_Blur * 0.01, 1e-3);
    float a = smoothstep(-soft, soft, d);
    vec4 c = texture2D(u_Tex0, clamp(t, 0.0, 1.0));
    return mix(u_Color, c, a);
}

#include mainWithOutPos border
