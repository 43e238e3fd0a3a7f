precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Each output channel sums the weighted input channels (weights already scaled, 2.0 = 100%).
// Mode 1 (normalized) divides by the sum of the weights feeding that channel, mode 0 (unbound)
// keeps the raw sum.
uniform int u_Mode;
uniform float u_Red_to_red;
uniform float u_Red_to_green;
uniform float u_Red_to_blue;
uniform float u_Green_to_red;
uniform float u_Green_to_green;
uniform float u_Green_to_blue;
uniform float u_Blue_to_red;
uniform float u_Blue_to_green;
uniform float u_Blue_to_blue;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec3 r = vec3(u_Red_to_red, u_Green_to_red, u_Blue_to_red);
    vec3 g = vec3(u_Red_to_green, u_Green_to_green, u_Blue_to_green);
    vec3 b = vec3(u_Red_to_blue, u_Green_to_blue, u_Blue_to_blue);
    vec3 rgb = vec3(dot(inc.rgb, r), dot(inc.rgb, g), dot(inc.rgb, b));
    if (u_Mode == 1) {
        vec3 n = vec3(r.x + r.y + r.z, g.x + g.y + g.z, b.x + b.y + b.z);
        rgb /= max(abs(n), vec3(0.0001));
    }
    vec4 outc = vec4(clamp(rgb, 0.0, 1.0), inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
