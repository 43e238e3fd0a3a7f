precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include random
// Dot border: outside texture 0's [0, 1] square is u_Color; over a band along each side
// (u_Left... in hundredths of the height) dots of u_Color, one per model cell (u_ModelTransform),
// grow from nothing at the band's inner edge to overlapping at the picture edge. u_Shape scales the
// dot's axes (1, 1: round), u_AngleVariability (fraction of a half turn) turns each dot at random,
// u_Variability (0..100) moves the dots off their cell centres and varies their size; u_Seed draws
// another set.
uniform vec4 u_Color;
uniform float u_Left;
uniform float u_Right;
uniform float u_Top;
uniform float u_Bottom;
uniform float u_Seed;

// How deep t (texture 0 coordinates) lies in the border band: 0 at its inner edge (and inside the
// picture), 1 at the picture edge, above 1 outside the picture.
float bandDepth(vec2 t) {
    float e = max(1.0 - t.x / max(u_Left, 1e-5), 1.0 - (1.0 - t.x) / max(u_Right, 1e-5));
    return max(e, max(1.0 - t.y / max(u_Top, 1e-5), 1.0 - (1.0 - t.y) / max(u_Bottom, 1e-5)));
}

// Band depth at the point of model space c, seen from the pixel at outPos (model point u).
float bandDepthAt(vec2 c, vec2 u, vec2 outPos) {
    vec2 t = proj0((u_ViewTransform * vec3(outPos + (c - u) / max(length(u_ModelTransform[0].xy), 1e-5), 1.0)).xy);
    return clamp(bandDepth(t), 0.0, 1.0);
}

uniform float u_Variability;
uniform vec2 u_Shape;
uniform float u_AngleVariability;

vec4 border(vec2 pos, vec2 outPos) {
    vec2 t = proj0(pos);
    if (t.x < 0.0 || t.x > 1.0 || t.y < 0.0 || t.y > 1.0) return u_Color;
    vec2 u = (u_ModelTransform * vec3(outPos, 1.0)).xy;
    vec2 id = floor(u);
    float v = clamp(u_Variability * 0.01, 0.0, 1.0);
    for (int i = -1; i <= 1; ++i) {
        for (int j = -1; j <= 1; ++j) {
            vec2 cell = id + vec2(float(i), float(j));
            vec2 r = rand2(cell + u_Seed * 7.31);
            vec2 centre = cell + 0.5 + v * (r - 0.5);
            float e = bandDepthAt(centre, u, outPos);
            if (e <= 0.0) continue;
            float radius = e * 0.75 * (1.0 - 0.5 * v * r.y);
            float a = u_AngleVariability * M_PI * (r.x - 0.5) * 2.0;
            vec2 d = u - centre;
            d = vec2(cos(a) * d.x + sin(a) * d.y, -sin(a) * d.x + cos(a) * d.y);
            d = d / max(radius, 1e-5);
            d = vec2(d.x / max(u_Shape.x, 1e-3), d.y * max(u_Shape.y, radius / 3.0));
            if (length(d) < 1.0) return u_Color;
        }
    }
    return texture2D(u_Tex0, t);
}

#include mainWithOutPos border
