precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// N-tone: the pixel's lightness indexes a 256-entry gradient (u_Palette, black through the tones
// to white). u_Intensity (0..100) mixes the mapped colour over the input.
uniform float u_Intensity;
uniform float u_Saturation;
uniform sampler2D u_Palette;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    float l = clamp(dot(inc.rgb, vec3(0.2126, 0.7152, 0.0722)), 0.0, 1.0);
    vec4 mapped = texture2D(u_Palette, vec2((l * 255.0 + 0.5) / 256.0, 0.5));
    vec4 outc = vec4(mix(inc.rgb, mapped.rgb, clamp(u_Intensity * 0.01, 0.0, 1.0)), inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
