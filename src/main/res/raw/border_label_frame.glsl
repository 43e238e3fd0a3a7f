precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Label frame: the base class fits the picture inside the external margin, so everything outside
// texture 0's [0, 1] square is u_Paper; an u_Ink rule runs along the picture's edge and, when bit 2
// of u_Mode is set, a paper strip u_Length (fraction of the height) wide, ruled in ink, covers the
// left of the picture.
uniform vec4 u_Paper;
uniform vec4 u_Ink;
uniform float u_Separation;
uniform float u_Length;
uniform int u_Mode;

vec4 frame(vec2 pos, vec2 outPos) {
    vec2 t = proj0(pos);
    if (t.x < 0.0 || t.x > 1.0 || t.y < 0.0 || t.y > 1.0) return u_Paper;
    // Rule width: two output pixels, in texture units of each axis.
    vec2 rule = 2.0 / (u_outDim * (1.0 - 2.0 * u_Separation));
    // The strip width is a fraction of the height; texture x spans the picture's width.
    float strip = (u_Mode / 4 - (u_Mode / 8) * 2) == 1 ? u_Length / u_AspectRatio : 0.0;
    if (t.x < strip) {
        return abs(t.x - strip) < rule.x ? u_Ink : u_Paper;
    }
    if (min(t.x, 1.0 - t.x) < rule.x || min(t.y, 1.0 - t.y) < rule.y) return u_Ink;
    return texture2D(u_Tex0, t);
}

#include mainWithOutPos frame
