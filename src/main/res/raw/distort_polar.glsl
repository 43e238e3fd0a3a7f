precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Polar: the picture is rolled into a disc around the model centre: its width runs around the
// circle and its height from the centre (top) to the rim (bottom) of the model circle (radius 1
// in model space). u_Intensity (percent) twists the disc with the radius, u_Blend (percent of half
// a turn) blends the two ends of the picture where they meet, u_Phase (tex_x) turns the picture
// around the circle; texture 0's transform already fits the source with tex_y, tex_scale and
// tex_angle.
uniform float u_Blend;
uniform float u_Intensity;
uniform float u_Dampening;
uniform int u_Mirror;
uniform float u_Phase;

// Picture x for a fraction f of a turn (0..1): across the picture width, shifted by u_Phase;
// mirrored (there and back) with u_Mirror, so that the seam disappears.
float polarX(float f) {
    if (u_Mirror == 1) f = 1.0 - abs(2.0 * f - 1.0);
    return (2.0 * f - 1.0) * u_AspectRatio + u_Phase;
}

// Picture y for a radius r of the model circle: the top edge at the centre, the bottom at the rim;
// u_Dampening (percent) bends the radius (positive: the centre takes more of the picture).
float polarY(float r) {
    r = pow(r, exp(-u_Dampening * 0.01));
    return 1.0 - 2.0 * r;
}

vec4 polar(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float r = length(u);
    float a = getVecAngle(u, r) + u_Intensity * 0.01 * M_2PI * r;
    float f = fract(a / M_2PI + 0.5);
    float y = polarY(r);
    vec4 c = texture2D(u_Tex0, proj0(vec2(polarX(f), y)));
    float b = clamp(u_Blend * 0.01, 0.0, 1.0);
    if (u_Mirror != 1 && b > 0.0) {
        // near the seam mix with the other end of the picture, equal parts at the seam
        float s = abs(2.0 * f - 1.0);
        float k = 0.5 * smoothstep(1.0 - b, 1.0, s);
        vec4 c2 = texture2D(u_Tex0, proj0(vec2(polarX(1.0 - f), y)));
        c = mix(c, c2, k);
    }
    return c;
}

#include mainWithOutPos polar
