precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor
#include color

// Hue hills: the hue follows smooth random hills laid out by the model transform.
uniform float u_Intensity;
uniform float u_Saturation;
#include random
#include smoothrandom

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    vec2 h = sineSurfaceRand2(u * 2.0) + 0.5 * sineSurfaceRand2(u * 4.0 + 7.0);
    float hue = fmod((h.x + h.y) * 360.0 + 720.0, 360.0);
    vec4 target = HSLtoRGB(vec4(hue, 1.0, 0.5, 1.0));
    vec4 c = colorize(inc, target, clamp(u_Saturation * 0.01, 0.0, 1.0));
    vec4 outc = vec4(mix(inc.rgb, c.rgb, clamp(u_Intensity * 0.01, 0.0, 1.0)), inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
