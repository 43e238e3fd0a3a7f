precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Whirl: inside the model circle, points turn about its centre by up to u_Intensity * 10 degrees
// at the centre, none at the rim; u_Balance (-100..100) moves the fall-off, u_Shadows (percent)
// darkens where the turn is strong.
uniform float u_Intensity;
uniform float u_Balance;
uniform float u_Shadows;

vec4 whirl(vec2 pos, vec2 outPos) {
    vec3 m = u_ModelTransform * vec3(pos, 1.0);
    vec2 u = m.xy;
    float r = length(u);
    float k = 0.0;
    if (r < 1.0) {
        k = pow(1.0 - r, exp(u_Balance * 0.02));
        float a = k * u_Intensity * 10.0 * M_PI / 180.0;
        vec2 v = vec2(cos(a) * u.x - sin(a) * u.y, sin(a) * u.x + cos(a) * u.y);
        // Back from model space to picture space through the inverse of the model matrix.
        mat2 mm = mat2(u_ModelTransform[0].xy, u_ModelTransform[1].xy);
        vec2 t = u_ModelTransform[2].xy;
        mat2 inv = mat2(mm[1][1], -mm[0][1], -mm[1][0], mm[0][0]) / (mm[0][0] * mm[1][1] - mm[1][0] * mm[0][1]);
        pos = inv * (v - t);
    }
    vec4 c = texture2D(u_Tex0, proj0(pos));
    return vec4(c.rgb * (1.0 - k * u_Shadows * 0.01), c.a);
}

#include mainWithOutPos whirl
