precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Replaces each pixel by the nearest of the u_ColorCount palette colours (one per palette pixel).
uniform sampler2D u_Palette;
uniform int u_ColorCount;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec3 best = inc.rgb;
    float bestD = 1000.0;
    for (int i = 0; i < 64; ++i) {
        if (i >= u_ColorCount) break;
        vec3 c = texture2D(u_Palette, vec2((float(i) + 0.5) / float(u_ColorCount), 0.5)).rgb;
        float d = distance(c, inc.rgb);
        if (d < bestD) { bestD = d; best = c; }
    }
    vec4 outc = vec4(best, inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
