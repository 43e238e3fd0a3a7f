precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include random

// Bokeh lights: u_Count (per unit) soft discs of colour u_Color1 scattered over a jittered grid,
// added to the picture. u_Radius and u_RadiusVariability (0..100) set their size, u_Variability
// (0..100) moves them off the grid, u_ColorVariability (degrees of hue) varies the colour.
#include hsl
uniform float u_Intensity;
uniform float u_Radius;
uniform float u_RadiusVariability;
uniform float u_Variability;
uniform float u_Count;
uniform vec4 u_Color1;
uniform float u_ColorVariability;

vec4 bokeh(vec2 pos, vec2 outPos) {
    vec4 c = texture2D(u_Tex0, proj0(pos));
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy * max(u_Count, 1.0);
    vec3 light = vec3(0.0);
    vec2 cell = floor(u);
    for (int i = -1; i <= 1; ++i) {
        for (int j = -1; j <= 1; ++j) {
            vec2 id = cell + vec2(float(i), float(j));
            vec2 rnd = rand2(id);
            vec2 center = id + 0.5 + (rnd - 0.5) * u_Variability * 0.01;
            float radius = 0.5 * u_Radius * 0.01 * (1.0 - u_RadiusVariability * 0.01 * rand2(id + 3.1).x);
            float d = length(u - center);
            float disc = 1.0 - smoothstep(radius * 0.85, radius, d);
            vec4 hsl = RGBtoHSL(u_Color1);
            hsl.r += (rnd.y - 0.5) * u_ColorVariability;
            light += HSLtoRGB(hsl).rgb * disc * (0.5 + 0.5 * rnd.x);
        }
    }
    return vec4(clamp(c.rgb + light * u_Intensity * 0.01, 0.0, 1.0), c.a);
}

#include mainWithOutPos bokeh
