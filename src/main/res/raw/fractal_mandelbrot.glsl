precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include perspective
// Mandelbrot: each point of the model plane (shifted by u_Offset) is iterated z -> z^u_Power + c
// at most u_Iterations times; u_Julianess (0..100) moves from the Mandelbrot set (z starts at 0,
// c is the point) to the Julia set of c = u_Offset (z starts at the point). Where the orbit
// escapes, the picture is sampled where the orbit left, folded back u_Count times into the frame
// and turned by u_Offset1d (degrees); inside the set the picture stays, darkened by u_Intensity
// percent. u_Perspective (a focal factor) lays the plane down.
uniform float u_Offset1d;
uniform int u_Count;
uniform int u_Iterations;
uniform float u_Intensity;
uniform vec2 u_Offset;
uniform float u_Power;
uniform float u_Julianess;

vec2 cpow(vec2 z, float p) {
    float r = length(z);
    if (r == 0.0) return z;
    float a = getVecAngle(z, r) * p;
    return pow(r, p) * vec2(cos(a), sin(a));
}

// folds x back into [-1, 1] like a mirror
float fold(float x) {
    return 1.0 - abs(fmod(x + 1.0, 4.0) - 2.0);
}

vec4 mandelbrot(vec2 pos, vec2 outPos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    vec2 p = (u_ModelTransform * vec3(pos, 1.0)).xy;
    float j = clamp(u_Julianess * 0.01, 0.0, 1.0);
    vec2 z = p * j;
    vec2 c = mix(p + u_Offset, u_Offset, j);
    bool escaped = false;
    for (int i = 0; i < 10000; ++i) {
        if (i >= u_Iterations) break;
        z = cpow(z, u_Power) + c;
        if (dot(z, z) > 16.0) { escaped = true; break; }
    }
    if (!escaped) return vec4(inc.rgb * (1.0 - clamp(u_Intensity * 0.01, 0.0, 1.0)), inc.a);
    float a = u_Offset1d * M_PI / 180.0;
    vec2 q = vec2(cos(a) * z.x - sin(a) * z.y, sin(a) * z.x + cos(a) * z.y) * 0.25 * float(u_Count);
    return texture2D(u_Tex0, proj0(vec2(fold(q.x) * u_AspectRatio, fold(q.y))));
}

#include mainWithOutPosAndPerspective mandelbrot
