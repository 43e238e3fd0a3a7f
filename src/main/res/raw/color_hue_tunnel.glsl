precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor
#include color

// Hue tunnel: the hue cycles with the distance to the centre (u_ModelTransform is the inverse
// placement), in rings, starting at u_HueOffset degrees.
uniform float u_Intensity;
uniform float u_Saturation;
uniform float u_HueOffset;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float hue = fmod(u_HueOffset + log(1.0 + length(u)) * 360.0 * 2.0, 360.0);
    vec4 target = HSLtoRGB(vec4(hue, 1.0, 0.5, 1.0));
    vec4 c = colorize(inc, target, clamp(u_Saturation * 0.01, 0.0, 1.0));
    vec4 outc = vec4(mix(inc.rgb, c.rgb, clamp(u_Intensity * 0.01, 0.0, 1.0)), inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
