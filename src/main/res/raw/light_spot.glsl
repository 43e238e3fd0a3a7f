precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// Spot light of u_Color centred on the model frame: a core of radius 1 plus u_Count rays, whose
// lengths vary less as u_Regularity (0..1) grows; u_Intensity (percent) scales the added light.
uniform vec4 u_Color;
uniform float u_Intensity;
uniform float u_Count;
uniform float u_Regularity;
uniform float u_Phase;

vec4 spot(vec2 pos, vec2 outPos) {
    vec4 c = texture2D(u_Tex0, proj0(pos));
    vec2 u = (u_ModelTransform * vec3(outPos, 1.0)).xy;
    float r = length(u);
    float a = getVecAngle(u, r) + u_Phase * 0.0628;
    float ray = pow(abs(cos(a * u_Count * 0.5)), 8.0);
    ray *= mix(0.5 + 0.5 * sin(a * 3.0 + 1.7), 1.0, u_Regularity);
    float core = exp(-r * r * 2.0);
    float l = (core + ray * exp(-r * 0.8) * 0.6) * u_Intensity * 0.02;
    return vec4(c.rgb + u_Color.rgb * l, c.a);
}

#include mainWithOutPos spot
