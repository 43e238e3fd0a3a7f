precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Spiral: like the polar roll (the picture's width around the model centre, its height from the
// centre to the rim of the model circle), but the turns follow u_Count logarithmic spiral arms
// (at least one), wound tighter as u_Intensity (percent) grows; u_Phase (tex_x) turns the picture
// along the arms and u_Mirror mirrors each arm to hide its seam.
uniform float u_Count;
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

vec4 spiral(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float r = length(u);
    float n = max(1.0, floor(u_Count + 0.5));
    float a = getVecAngle(u, r) + u_Intensity * 0.01 * M_2PI * log(max(r, 1e-4));
    float f = fract(a * n / M_2PI + 0.5);
    return texture2D(u_Tex0, proj0(vec2(polarX(f), polarY(fract(r)))));
}

#include mainWithOutPos spiral
