precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include hsl
#include locuswithcolor

// Approximate median: the pixel moves toward the median of its neighbourhood (radius u_Radius,
// in 1/2000 of the height) estimated per channel by counting neighbours on each side.
// u_Dampening (0..100) keeps part of the original pixel.
uniform float u_Radius;
uniform float u_Dampening;

vec4 process(vec2 pos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    float r = u_Radius * 0.01 * 0.05;
    if (r <= 0.0) return inc;
    vec3 lo = vec3(0.0);
    vec3 hi = vec3(1.0);
    // bisection on each channel: 6 steps over a 5x5 sample grid
    for (int it = 0; it < 6; ++it) {
        vec3 mid = (lo + hi) * 0.5;
        vec3 below = vec3(0.0);
        for (int i = -2; i <= 2; ++i) {
            for (int j = -2; j <= 2; ++j) {
                vec3 c = texture2D(u_Tex0, proj0(pos + vec2(float(i), float(j)) * r * 0.5)).rgb;
                below += step(c, mid);
            }
        }
        vec3 isLow = step(12.5, below);
        hi = mix(hi, mid, isLow);
        lo = mix(mid, lo, isLow);
    }
    vec4 outc = vec4(mix((lo + hi) * 0.5, inc.rgb, clamp(u_Dampening * 0.01, 0.0, 1.0)), inc.a);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainPerPixel process
