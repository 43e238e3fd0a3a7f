precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun
#include tex 1
#include perlin

// Perlin grain displacing the picture: the grain texture (source2 on unit 1, repeated; Perlin
// noise of u_Count octaves when absent) shifts each pixel by up to u_Intensity (signed, 0..100
// squared) pixels.
uniform float u_Intensity;
uniform int u_Count;

vec4 grain(vec2 pos, vec2 outPos) {
    vec2 n;
    if (u_Tex1Dim.x > 0.0) {
        n = texture2D(u_Tex1, proj1(pos)).rg - 0.5;
    } else {
        vec2 p = outPos * u_outDim.y * 0.25;
        int count = u_Count < 1 ? 1 : u_Count;
        n = vec2(perlinOctaveNoise(p, count), perlinOctaveNoise(p + 17.3, count));
    }
    vec2 disp = n * u_Intensity * 0.01 * (2.0 / u_outDim.y) * 4.0;
    return texture2D(u_Tex0, proj0(pos + disp));
}

#include mainWithOutPos grain
