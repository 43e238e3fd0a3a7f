precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Same as color_bw_color_filtered, with the channels weighted directly (no gamma).
uniform float u_Intensity;
uniform vec4 u_Color;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec3 w = u_Color.rgb / max(u_Color.r + u_Color.g + u_Color.b, 0.0001);
    float grey = clamp(dot(inc.rgb, w), 0.0, 1.0);
    vec4 outc = mix(inc, vec4(vec3(grey), inc.a), clamp(u_Intensity * 0.01, 0.0, 1.0));
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
