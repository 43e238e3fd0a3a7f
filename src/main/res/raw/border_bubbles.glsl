precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include random
// Bubble border: outside texture 0's [0, 1] square is u_Color, and over a band along each side
// (u_Left... in hundredths of the height) round bubbles of u_Color, one per model cell
// (u_ModelTransform, model_scale cells per unit) at a random spot, grow from nothing at the band's
// inner edge to overlapping at the picture edge; u_Seed draws another set.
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

vec4 border(vec2 pos, vec2 outPos) {
    vec2 t = proj0(pos);
    if (t.x < 0.0 || t.x > 1.0 || t.y < 0.0 || t.y > 1.0) return u_Color;
    vec2 u = (u_ModelTransform * vec3(outPos, 1.0)).xy;
    vec2 id = floor(u);
    for (int i = -1; i <= 1; ++i) {
        for (int j = -1; j <= 1; ++j) {
            vec2 cell = id + vec2(float(i), float(j));
            vec2 r = rand2(cell + u_Seed * 7.31);
            vec2 centre = cell + 0.2 + 0.6 * r;
            // the bubble's size follows the band depth at its centre
            float e = bandDepthAt(centre, u, outPos);
            float radius = e * (0.45 + 0.35 * r.y);
            if (length(u - centre) < radius) return u_Color;
        }
    }
    return texture2D(u_Tex0, t);
}

#include mainWithOutPos border
