precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include perlin

// Perlin grain: u_Count octaves of Perlin noise at the pixel scale are added to the picture with
// amplitude u_Intensity (0..100, already squared by the filter).
uniform float u_Intensity;
uniform int u_Count;

vec4 grain(vec2 pos, vec2 outPos) {
    vec4 c = texture2D(u_Tex0, proj0(pos));
    float n = perlinOctaveNoise(outPos * u_outDim.y * 0.25, u_Count < 1 ? 1 : u_Count);
    return vec4(clamp(c.rgb + n * u_Intensity * 0.01, 0.0, 1.0), c.a);
}

#include mainWithOutPos grain
