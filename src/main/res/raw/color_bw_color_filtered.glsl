precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Black and white through a coloured filter: the grey level is the input weighted by the filter
// colour, in linear light (gamma 2.2). u_Intensity (0..100) mixes it over the input.
uniform float u_Intensity;
uniform vec4 u_Color;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec3 lin = pow(inc.rgb, vec3(2.2));
    vec3 w = u_Color.rgb / max(u_Color.r + u_Color.g + u_Color.b, 0.0001);
    float grey = pow(clamp(dot(lin, w), 0.0, 1.0), 1.0 / 2.2);
    vec4 outc = mix(inc, vec4(vec3(grey), inc.a), clamp(u_Intensity * 0.01, 0.0, 1.0));
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
