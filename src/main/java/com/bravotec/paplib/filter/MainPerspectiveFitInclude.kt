package com.bravotec.paplib.filter

import com.bravotec.util.GLUtilities
import com.bravotec.util.TypedFunction1

/*
    Provides an anti-alias or fast default main(), which calls blend(vec4, vec2) on the computed color.
    Requires an implementation of a (vec2 coord, vec2 outCoord) function named by the first
    include argument, for example:

    vec4 get(vec2 coord, vec2 outCoord) {
        return texture2D(u_Texture, proj3(coord));
    }

    Coordinates are warped by perspective() (anti-aliased) or perspectiveFit() (fast)
    before that function is called.

    Requires

   mat3 u_ViewTransform
 */
object MainPerspectiveFitInclude : TypedFunction1<GLUtilities.IncludeArgs, String> {
    /**
     * The fast shader calls only perspectiveFit(). The anti-aliased version still calls
     * perspective() in its four-sample branch, so both functions must be defined when
     * useAntiAliasing is set.
     */
    override fun eval(args: GLUtilities.IncludeArgs): String {
        // The four-sample branch applies perspective() after u_ViewTransform, while the
        // single-sample paths apply perspectiveFit() before it. The two anti-aliasing settings
        // therefore differ in both the warp function and the order of steps.
        return if (args.useAntiAliasing) {
            // anti-alias blend of 4 samples covering each output pixel
            """
void main() {
    vec4 outc;

    if (u_Antialias==4) {
        float delta = 0.25 / u_outDim.y;
        vec2 outPos00 = v_OutCoordinate + vec2(-delta, -delta);
        vec2 outPos10 = v_OutCoordinate + vec2(delta, -delta);
        vec2 outPos01 = v_OutCoordinate + vec2(-delta, delta);
        vec2 outPos11 = v_OutCoordinate + vec2(delta, delta);

        vec2 pos00 = perspective((u_ViewTransform * vec3(outPos00, 1.0)).xy);
        vec2 pos10 = perspective((u_ViewTransform * vec3(outPos10, 1.0)).xy);
        vec2 pos01 = perspective((u_ViewTransform * vec3(outPos01, 1.0)).xy);
        vec2 pos11 = perspective((u_ViewTransform * vec3(outPos11, 1.0)).xy);
        outc = (${args.strings[0]}(pos00, outPos00) +
            ${args.strings[0]}(pos10, outPos10) +
            ${args.strings[0]}(pos01, outPos01) +
            ${args.strings[0]}(pos11, outPos11) ) * 0.25;
    }
    else {
        vec2 pos = (u_ViewTransform * vec3(perspectiveFit(v_OutCoordinate), 1.0)).xy;
        outc = ${args.strings[0]}(pos, v_OutCoordinate);
    }

    gl_FragColor = blend(outc, v_OutCoordinate);

}"""
        } else {
            // fastest fragment shader with no anti-alias calculation
            """
void main() {
    vec2 pos = (u_ViewTransform * vec3(perspectiveFit(v_OutCoordinate), 1.0)).xy;
    vec4 outc = ${args.strings[0]}(pos, v_OutCoordinate);
    gl_FragColor = blend(outc, v_OutCoordinate);
}""".trimIndent()
        }
    }
}
