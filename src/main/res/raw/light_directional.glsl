precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include random
#include hsl
#include hsltools
// Directional light: beams of u_Color1 falling from the direction u_LightAngle (radians) across
// the model frame (u_ModelTransform holds the inverse model matrix: one beam per model unit),
// brightest where they enter; u_Variability (0..100) varies the beams' strength, u_Blur (0..100)
// softens their edges, u_HueOutRadius (degrees) varies their hue around the colour's, and
// u_Intensity (percent) scales the light added to the picture.
uniform float u_Intensity;
uniform float u_Variability;
uniform float u_LightAngle;
uniform float u_Blur;
uniform float u_HueOutRadius;
uniform vec4 u_Color1;

vec4 light(vec2 pos, vec2 outPos) {
    vec4 c = texture2D(u_Tex0, proj0(pos));
    vec2 u = (u_ModelTransform * vec3(outPos, 1.0)).xy;
    vec2 dir = vec2(cos(u_LightAngle), sin(u_LightAngle));
    float along = dot(u, dir);
    float across = dot(u, vec2(-dir.y, dir.x));
    float beam = floor(across);
    vec2 r = rand2(vec2(beam, 1.0));
    float soft = 0.05 + 0.45 * clamp(u_Blur * 0.01, 0.0, 1.0);
    float f = fract(across);
    float inBeam = smoothstep(0.0, soft, f) * (1.0 - smoothstep(0.6 - soft, 0.6, f));
    float strength = 1.0 - clamp(u_Variability * 0.01, 0.0, 1.0) * r.x;
    float fall = exp(-max(along + 1.0, 0.0) * 0.5);
    vec4 lc = u_HueOutRadius == 0.0 ? u_Color1 : alterHue(u_Color1, (r.y - 0.5) * 2.0 * u_HueOutRadius / 180.0);
    float l = inBeam * strength * fall * u_Intensity * 0.01;
    return vec4(1.0 - (1.0 - c.rgb) * (1.0 - clamp(lc.rgb * l, 0.0, 1.0)), c.a);
}

#include mainWithOutPos light
