/*
 * Builds GLSL fragment source that warps a texture through a shape mask. For each coordinate,
 * shape blends the raw position toward its view-transformed position by the mask's alpha, samples
 * u_Tex0 there, and main passes the colour to blend. With anti-aliasing on, main can average four
 * sub-pixel samples; otherwise it takes one.
 */
package com.bravotec.paplib.filter

import com.bravotec.util.GLUtilities
import com.bravotec.util.TypedFunction1

internal object AntiAliasShapeSource : TypedFunction1<GLUtilities.IncludeArgs, String> {
    /**
     * args.strings[0] is spliced in as a GLSL function name, so the list must be non-empty and
     * that function must map a vec2 to a vec4. The text declares only shape and main, so every
     * uniform, proj0 and blend must already be declared in the program it joins.
     */
    override fun eval(args: GLUtilities.IncludeArgs): String {

        // u_Dampening is a percentage: at 50 and length(pos) 0.5, dampening is 1 − 0.5·0.5 = 0.75.
        // With u_Antialias 4 and u_outDim.y 1000, delta is 0.00025 on both axes and each sample
        // weighs 0.25.
        return if (args.useAntiAliasing) {
            """
vec4 shape(vec2 pos, vec2 outPos) {
    float dampening = 1.0;
    if (u_Dampening<0.0) dampening = 1.0 + u_Dampening*0.01 * min(1.0, length(pos));
    else if (u_Dampening>0.0) dampening = 1.0 - u_Dampening*0.01 * (1.0-min(1.0, length(pos)));

    vec2 shapePos = (u_ModelTransform * vec3(pos, 1.0)).xy;
    vec4 inside = ${args.strings[0]}(shapePos);

    vec2 u;
    if (inside.w==0.0 && dampening==1.0) {
        u = pos;
    }
    else if (inside.w==1.0 && dampening==1.0) {
        u = (u_ViewTransform * vec3(pos, 1.0)).xy;
    }
    else {
        u = mix(pos, (u_ViewTransform * vec3(pos, 1.0)).xy, inside.w * dampening);
    }

    return texture2D(u_Tex0, proj0(u));
}

void main() {
    vec4 outc;

    if (u_Antialias==4) {
        float delta = 0.25 / u_outDim.y;
        vec2 outPos00 = v_OutCoordinate + vec2(-delta, -delta);
        vec2 outPos10 = v_OutCoordinate + vec2(delta, -delta);
        vec2 outPos01 = v_OutCoordinate + vec2(-delta, delta);
        vec2 outPos11 = v_OutCoordinate + vec2(delta, delta);

        outc = (shape(outPos00, outPos00) +
            shape(outPos10, outPos10) +
            shape(outPos01, outPos01) +
            shape(outPos11, outPos11) ) * 0.25;
    }
    else {
        outc = shape(v_OutCoordinate, v_OutCoordinate);
    }

    gl_FragColor = blend(outc, v_OutCoordinate);
}"""
        } else {
            """
vec4 shape(vec2 pos, vec2 outPos) {
    float dampening = 1.0;
    if (u_Dampening<0.0) dampening = 1.0 + u_Dampening*0.01 * min(1.0, length(pos));
    else if (u_Dampening>0.0) dampening = 1.0 - u_Dampening*0.01 * (1.0-min(1.0, length(pos)));

    vec2 shapePos = (u_ModelTransform * vec3(pos, 1.0)).xy;
    vec4 inside = ${args.strings[0]}(shapePos);

    vec2 u;
    if (inside.w==0.0 && dampening==1.0) {
        u = pos;
    }
    else if (inside.w==1.0 && dampening==1.0) {
        u = (u_ViewTransform * vec3(pos, 1.0)).xy;
    }
    else {
        u = mix(pos, (u_ViewTransform * vec3(pos, 1.0)).xy, inside.w * dampening);
    }

    return texture2D(u_Tex0, proj0(u));
}

void main() {
    vec4 outc = shape(v_OutCoordinate, v_OutCoordinate);
    gl_FragColor = blend(outc, v_OutCoordinate);
}"""
        }
    }
}
