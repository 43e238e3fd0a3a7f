precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Channel swap: u_Mode (0..3455) packs which input channel feeds each output channel
// (floor(mode/128) as three base-3 digits for red, green and blue) and which output channels are
// inverted (the low three bits). u_Intensity (0..100) mixes the result over the input.
uniform float u_Mode;
uniform float u_Intensity;

float pick(vec3 c, float idx) {
    return idx < 0.5 ? c.r : (idx < 1.5 ? c.g : c.b);
}

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    float m = floor(max(u_Mode, 0.0) + 0.5);
    float sel = fmod(floor(m / 128.0), 27.0);
    float bits = fmod(m, 8.0);
    vec3 outRgb = vec3(pick(inc.rgb, fmod(sel, 3.0)),
                       pick(inc.rgb, fmod(floor(sel / 3.0), 3.0)),
                       pick(inc.rgb, floor(sel / 9.0)));
    vec3 inv = vec3(fmod(bits, 2.0), fmod(floor(bits / 2.0), 2.0), floor(bits / 4.0));
    outRgb = mix(outRgb, 1.0 - outRgb, inv);
    vec4 outc = vec4(mix(inc.rgb, outRgb, clamp(u_Intensity * 0.01, 0.0, 1.0)), inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
