precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Blur-vignetting pre-pass of the adjustments: the image is blurred more and more away from the
// centre of the model shape (u_ModelTransform places it), up to u_BlurVignetting (0..1).
uniform mat3 u_InverseModelTransform;
uniform float u_BlurVignetting;

vec4 blurv(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float k = smoothstep(0.3, 1.3, length(u)) * u_BlurVignetting;
    float radius = k * 0.04;
    vec4 c = texture2D(u_Tex0, proj0(pos));
    if (radius <= 0.0) return c;
    vec4 sum = c;
    float total = 1.0;
    for (int i = 0; i < 12; ++i) {
        float a = float(i) * M_2PI / 12.0;
        for (int j = 1; j <= 3; ++j) {
            float r = radius * float(j) / 3.0;
            float w = 1.0 - float(j) * 0.25;
            sum += w * texture2D(u_Tex0, proj0(pos + r * vec2(cos(a), sin(a))));
            total += w;
        }
    }
    return sum / total;
}

#include mainWithOutPos blurv
