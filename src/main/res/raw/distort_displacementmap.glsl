precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include tex 1
// Displacement map: each point is moved by the colour of texture 1 (source2), red and green
// (around mid grey) giving x and y, scaled by u_Intensity (already squared: 100 moves up to a
// whole model unit) and turned by the model frame; u_Phase (degrees) turns the displacement.
uniform float u_Intensity;
uniform float u_Phase;

vec4 displace(vec2 pos, vec2 outPos) {
    vec4 m = texture2D(u_Tex1, proj1(pos));
    vec2 d = (m.rg - 0.5) * 2.0;
    float a = u_Phase * M_PI / 180.0;
    d = vec2(cos(a) * d.x - sin(a) * d.y, sin(a) * d.x + cos(a) * d.y);
    // the model frame's scale and angle apply to the displacement vector
    mat2 mm = mat2(u_ModelTransform[0].xy, u_ModelTransform[1].xy);
    d = mm * d * u_Intensity * 0.01 * 0.1;
    return texture2D(u_Tex0, proj0(pos + d));
}

#include mainWithOutPos displace
