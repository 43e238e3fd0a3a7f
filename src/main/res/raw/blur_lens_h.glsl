precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Horizontal pass of the lens blur: a flat (disc-like) kernel whose bright samples weigh more, as out
// of focus highlights do. u_Intensity is the radius in pixels of a 400-pixel-high image; the
// radius falls off toward the centre of the model frame (u_ModelTransform holds the inverse model
// matrix) by u_Vignetting (0..100), with an edge as sharp as u_Hardness (0..100) asks.
uniform float u_Intensity;
uniform float u_Vignetting;
uniform float u_Hardness;

vec4 lensPass(vec2 pos, vec2 outPos) {
    float r = length((u_ModelTransform * vec3(pos, 1.0)).xy);
    float h = clamp(u_Hardness * 0.01, 0.0, 0.99);
    float v = mix(1.0, smoothstep(h * 0.5, 1.0 - h * 0.5, r), clamp(u_Vignetting * 0.01, 0.0, 1.0));
    float radiusPx = abs(u_Intensity) * v * u_outDim.y / 400.0;
    if (radiusPx < 0.5) return texture2D(u_Tex0, proj0(pos));
    float step = max(1.0, radiusPx / 25.0);
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -25; i <= 25; ++i) {
        float d = float(i) * step;
        if (abs(d) > radiusPx) continue;
        vec4 c = texture2D(u_Tex0, proj0(pos + vec2(d * 2.0 / u_outDim.y, 0.0)));
        float w = 1.0 + 4.0 * pow(dot(c.rgb, vec3(0.299, 0.587, 0.114)), 4.0);
        sum += w * c;
        total += w;
    }
    return sum / total;
}

#include mainWithOutPos lensPass
