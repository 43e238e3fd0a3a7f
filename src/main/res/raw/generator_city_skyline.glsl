precision highp float;
precision highp int;

#include math
#include commonvar
#include commonfun

// City skyline: columns of buildings (u_Columns wide, heights up to u_Height varied by u_Seed, u_Count rows of depth) in u_Color1 with lit windows (u_Lights, colour u_Color3) over a sky fading from u_Color2 to u_Color4; below the horizon the city is mirrored (u_Reflectivity) and blurred (u_Blur).
#include random
uniform vec4 u_Color1;
uniform vec4 u_Color2;
uniform vec4 u_Color3;
uniform vec4 u_Color4;
uniform float u_Height;
uniform float u_Count;
uniform float u_Seed;
uniform float u_Reflectivity;
uniform float u_Blur;
uniform float u_Lights;
uniform float u_Columns;

vec4 city(vec2 u) {
    vec4 sky = mix(u_Color4, u_Color2, clamp(u.y, 0.0, 1.0));
    vec4 c = sky;
    for (int layer = 0; layer < 4; ++layer) {
        if (float(layer) >= max(u_Count, 1.0)) break;
        float cols = max(u_Columns, 1.0) * (1.0 + float(layer) * 0.5);
        float x = u.x * cols + float(layer) * 13.7;
        float id = floor(x);
        float h = u_Height * 0.01 * (0.2 + 0.8 * rand(id * 1.31 + u_Seed + float(layer)));
        h *= 1.0 - float(layer) * 0.2;
        if (u.y < h) {
            vec2 w = vec2(fract(x) * 4.0, u.y * cols * 4.0);
            bool window = fract(w.x) > 0.3 && fract(w.y) > 0.4 && fract(w.x) < 0.8;
            float on = step(1.0 - u_Lights * 0.01, rand(floor(w.x) + floor(w.y) * 7.0 + id * 13.0));
            vec4 building = mix(u_Color1, sky, float(layer) * 0.2);
            c = window && on > 0.5 ? u_Color3 : building;
        }
    }
    return c;
}

vec4 generate(vec2 pos, vec2 outPos) {
    vec2 u = (u_ModelTransform * vec3(pos, 1.0)).xy;
    if (u.y >= 0.0) return city(u);
    vec2 m = vec2(u.x, -u.y);
    float b = u_Blur * 0.0005;
    vec4 refl = (city(m) + city(m + vec2(b, 0.0)) + city(m - vec2(b, 0.0))) / 3.0;
    return mix(u_Color2 * 0.3, refl, u_Reflectivity * 0.01);
}

#include mainWithOutPos generate
