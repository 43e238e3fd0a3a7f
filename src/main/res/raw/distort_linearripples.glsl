precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include random
#include perspective
// Linear ripples: parallel waves across the model frame's x axis (period 1 in model space) move
// points along its y axis by up to u_Intensity hundredths of a model unit; u_Variability
// (0..100) varies the height of each wave, and u_Perspective (a focal factor; 100000 for none)
// lays the waves on a receding plane.
uniform float u_Intensity;
uniform float u_Variability;
uniform mat3 u_InverseModelTransform;

vec4 linearRipples(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float k = 1.0 + u_Variability * 0.01 * (rand2(vec2(floor(u.x), 3.0)).x - 0.5) * 2.0;
    u.y += sin(u.x * M_2PI) * u_Intensity * 0.01 * k;
    pos = (u_InverseModelTransform * vec3(u, 1.0)).xy;
    return texture2D(u_Tex0, proj0(pos));
}

#include mainWithOutPosAndPerspective linearRipples
