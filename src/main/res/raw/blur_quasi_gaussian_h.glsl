precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Horizontal pass of the separable quasi-gaussian blur. u_Intensity is the radius in pixels of a
// 400-pixel-high image (the caller scales it by 400/height), at most 25 per pass.
uniform float u_Intensity;

vec4 blurPass(vec2 pos, vec2 outPos) {
    // one output pixel is 2/u_outDim.y in GL coordinates
    float radiusPx = u_Intensity * u_outDim.y / 400.0;
    if (radiusPx < 0.5) return texture2D(u_Tex0, proj0(pos));
    float step = max(1.0, radiusPx / 25.0);
    float sigma = max(radiusPx * 0.5, 0.5);
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -25; i <= 25; ++i) {
        float d = float(i) * step;
        if (abs(d) > radiusPx) continue;
        float w = exp(-0.5 * d * d / (sigma * sigma));
        sum += w * texture2D(u_Tex0, proj0(pos + vec2(d * 2.0 / u_outDim.y, 0.0)));
        total += w;
    }
    return sum / total;
}

#include mainWithOutPos blurPass
