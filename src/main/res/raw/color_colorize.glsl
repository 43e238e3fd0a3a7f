precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor
#include color

// Gives every pixel the hue of u_Color; u_Saturation (0..100) moves the saturation toward the
// colour's, and u_Intensity (0..100) mixes the result over the input.
uniform float u_Intensity;
uniform float u_Saturation;
uniform vec4 u_Color;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec4 outc = colorize(inc, u_Color, clamp(u_Saturation * 0.01, 0.0, 1.0));
    outc = mix(inc, outc, clamp(u_Intensity * 0.01, 0.0, 1.0));
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
