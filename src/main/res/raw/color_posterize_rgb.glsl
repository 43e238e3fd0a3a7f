precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Reduces each RGB channel to u_Count levels.
uniform float u_Count;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    float n = max(u_Count, 2.0) - 1.0;
    vec4 outc = vec4(floor(inc.rgb * n + 0.5) / n, inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
