precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor
#include color

// Hue fan: the hue turns with the angle around the centre of the model transform, u_Count times
// per turn. u_Saturation and u_Intensity (0..100) as in colorize.
uniform float u_Intensity;
uniform float u_Saturation;
uniform float u_Count;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float hue = fmod((getVecAngle(u) / M_2PI) * 360.0 * max(u_Count, 1.0), 360.0);
    vec4 target = HSLtoRGB(vec4(hue, 1.0, 0.5, 1.0));
    vec4 c = colorize(inc, target, clamp(u_Saturation * 0.01, 0.0, 1.0));
    vec4 outc = vec4(mix(inc.rgb, c.rgb, clamp(u_Intensity * 0.01, 0.0, 1.0)), inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
