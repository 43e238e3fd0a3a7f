precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Title block: the picture inside a frame of u_Separation (fraction of the height) on
// u_Background, a u_Color rule around it, and a u_Count x u_Count grid of the model frame drawn in
// the lower-right block; lines are u_Thickness (fraction of the height) wide.
uniform vec4 u_Color;
uniform vec4 u_Background;
uniform float u_Separation;
uniform float u_Count;
uniform float u_Thickness;

float line(float d) {
    return 1.0 - smoothstep(u_Thickness, u_Thickness + 2.0 / u_outDim.y, abs(d));
}

vec4 grid(vec2 pos, vec2 outPos) {
    float s = 2.0 * u_Separation;
    float x0 = -u_AspectRatio + s;
    float x1 = u_AspectRatio - s;
    float y0 = -1.0 + s;
    float y1 = 1.0 - s;
    vec4 c = (outPos.x < x0 || outPos.x > x1 || outPos.y < y0 || outPos.y > y1) ? u_Background : texture2D(u_Tex0, proj0(pos));
    float k = max(max(line(outPos.x - x0), line(outPos.x - x1)), max(line(outPos.y - y0), line(outPos.y - y1)));
    k *= step(y0 - u_Thickness, outPos.y) * step(outPos.y, y1 + u_Thickness) * step(x0 - u_Thickness, outPos.x) * step(outPos.x, x1 + u_Thickness);
    // The title block: a square of the model frame divided in u_Count cells each way.
    vec2 u = (u_ModelTransform * vec3(outPos, 1.0)).xy;
    if (abs(u.x) <= 1.0 && abs(u.y) <= 1.0) {
        vec2 g = (u + 1.0) * 0.5 * u_Count;
        vec2 d = (g - floor(g + 0.5)) * 2.0 / u_Count;
        k = max(k, max(line(d.x), line(d.y)));
    }
    return mix(c, u_Color, k * u_Color.a);
}

#include mainWithOutPos grid
