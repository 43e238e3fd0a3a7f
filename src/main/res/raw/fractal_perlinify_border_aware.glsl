precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Turbulence from the noise picture: u_Count octaves of texture 0, each at twice the frequency and
// half the weight of the one before. Coordinates are folded (mirrored) back into the picture so
// no seam shows at its borders. u_Blend (percent) mixes the source back in.
uniform int u_Count;
uniform float u_Blend;

vec2 mirrorFold(vec2 u) {
    // Texture space is [0, 1]; a triangle wave keeps it there, mirrored at each edge.
    return 1.0 - abs(1.0 - 2.0 * fract(u * 0.5));
}

vec4 perlinify(vec2 pos, vec2 outPos) {
    vec2 t = proj0(pos);
    vec4 base = texture2D(u_Tex0, t);
    vec4 sum = vec4(0.0);
    float w = 0.5;
    float total = 0.0;
    float s = 1.0;
    for (int i = 0; i < 16; ++i) {
        if (i >= u_Count) break;
        sum += w * texture2D(u_Tex0, mirrorFold(t * s + float(i) * 0.173));
        total += w;
        w *= 0.5;
        s *= 2.0;
    }
    vec4 turb = total > 0.0 ? sum / total : base;
    return mix(turb, base, clamp(u_Blend * 0.01, 0.0, 1.0));
}

#include mainWithOutPos perlinify
