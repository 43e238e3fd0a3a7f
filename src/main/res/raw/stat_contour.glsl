precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

#include tex 1
#include hsl
#include locuswithcolor
// Contour: the brightness of the blurred copy (texture 1) is cut into u_Count levels, and the
// lines between levels are drawn in u_Color2 on a ground of u_Color1; u_Thickness is the lines'
// width in pixels of a 1000-pixel-high output.
uniform float u_Count;
uniform float u_Thickness;
uniform vec4 u_Color1;
uniform vec4 u_Color2;

float level(vec2 p) {
    vec4 b = texture2D(u_Tex1, proj1(p));
    return floor(dot(b.rgb, vec3(0.299, 0.587, 0.114)) * max(u_Count, 1.0));
}

vec4 contour(vec2 pos, vec2 outPos) {
    vec4 inc = texture2D(u_Tex0, proj0(pos));
    // half a line width, in GL units (2 units are the output's height)
    float d = max(u_Thickness, 1.0) * 0.5 / 500.0;
    float l0 = level(pos);
    float line = 0.0;
    for (int i = 0; i < 8; ++i) {
        float a = float(i) * M_PI * 0.25;
        if (level(pos + d * vec2(cos(a), sin(a))) != l0) line = 1.0;
    }
    vec4 outc = mix(u_Color1, u_Color2, line);
    return mix(inc, outc, getLocus(pos, inc, outc));
}

#include mainWithOutPos contour
