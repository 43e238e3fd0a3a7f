precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include hsl
// Rainbow: an arc of the spectrum on the model circle (radius 1 in model space; u_ModelTransform
// holds the inverse model matrix), red outside, violet inside, as wide as u_Thickness hundredths of
// the radius, strongest toward the light direction u_LightAngle (radians) and fading away from it
// as u_Dampening (percent) grows; u_Intensity (percent) scales the light screened onto the picture.
uniform float u_Intensity;
uniform float u_Dampening;
uniform float u_LightAngle;
uniform float u_Thickness;

vec4 rainbow(vec2 pos, vec2 outPos) {
    vec4 c = texture2D(u_Tex0, proj0(pos));
    vec2 u = (u_ModelTransform * vec3(outPos, 1.0)).xy;
    float r = length(u);
    float w = max(u_Thickness * 0.01, 1e-3);
    float t = (1.0 - r) / w;
    if (t < 0.0 || t > 1.0) return c;
    vec4 rc = HSLtoRGB(vec4(t * 270.0, 1.0, 0.5, 1.0));
    float edge = sin(t * M_PI);
    float da = abs(getVecAngle(u, r) - u_LightAngle);
    da = min(fmod(da, M_2PI), M_2PI - fmod(da, M_2PI)) / M_PI;
    float fade = 1.0 - clamp(u_Dampening * 0.01, 0.0, 1.0) * da;
    float l = edge * fade * u_Intensity * 0.01 * 0.6;
    return vec4(1.0 - (1.0 - c.rgb) * (1.0 - rc.rgb * l), c.a);
}

#include mainWithOutPos rainbow
