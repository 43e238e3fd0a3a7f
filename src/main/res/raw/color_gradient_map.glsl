precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include tex 1
// Gradient map: the luminance of each pixel picks a colour along the middle row of the palette
// picture (texture 1), dark at its left end, light at its right; u_Intensity (percent) mixes it in.
uniform float u_Intensity;

vec4 gradientMap(vec2 pos, vec2 outPos) {
    vec4 c = texture2D(u_Tex0, proj0(pos));
    float l = clamp(dot(c.rgb, vec3(0.299, 0.587, 0.114)), 0.0, 1.0);
    // Texture 1 is fitted to the output frame, so its row spans x in [-u_AspectRatio, u_AspectRatio].
    vec4 g = texture2D(u_Tex1, proj1(vec2((l * 2.0 - 1.0) * u_AspectRatio, 0.0)));
    return vec4(mix(c.rgb, g.rgb, clamp(u_Intensity * 0.01, 0.0, 1.0)), c.a);
}

#include mainWithOutPos gradientMap
