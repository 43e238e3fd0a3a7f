package com.bravotec.paplib.filter

import com.bravotec.util.GLUtilities
import com.bravotec.util.TypedFunction1

/*
    Provides main(), which calls blend(vec4, vec2) on the computed color.
    Requires a (vec2, vec2) function, named by the first include argument, to calculate the color.
 */
object MainFragmentInclude : TypedFunction1<GLUtilities.IncludeArgs, String> {
    /**
     * useAntiAliasing decides at generation time whether the four-sample code exists at all. In
     * the generated source, u_Antialias == 4 selects it at run time, and any other value takes one
     * sample.
     */
    override fun eval(args: GLUtilities.IncludeArgs): String {
        // Samples are offset by delta = 0.25 / u_outDim.y on both axes, so a height of 1000 gives
        // 0.00025. The sum is scaled by 0.25 to average the four. The shader must also declare
        // u_Antialias, u_outDim, u_ViewTransform, v_OutCoordinate, blend() and the function named
        // by strings[0].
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

        vec2 pos00 = (u_ViewTransform * vec3(outPos00, 1.0)).xy;
        vec2 pos10 = (u_ViewTransform * vec3(outPos10, 1.0)).xy;
        vec2 pos01 = (u_ViewTransform * vec3(outPos01, 1.0)).xy;
        vec2 pos11 = (u_ViewTransform * vec3(outPos11, 1.0)).xy;
        outc = (${args.strings[0]}(pos00, outPos00) +
            ${args.strings[0]}(pos10, outPos10) +
            ${args.strings[0]}(pos01, outPos01) +
            ${args.strings[0]}(pos11, outPos11) ) * 0.25;
    }
    else {
        vec2 pos = (u_ViewTransform * vec3(v_OutCoordinate, 1.0)).xy;
        outc = ${args.strings[0]}(pos, v_OutCoordinate);
    }

    gl_FragColor = blend(outc, v_OutCoordinate);
}"""
        } else {
            // fastest fragment shader with no anti-alias calculation
            """
void main() {
    vec2 pos = (u_ViewTransform * vec3(v_OutCoordinate, 1.0)).xy;
    vec4 outc = ${args.strings[0]}(pos, v_OutCoordinate);
    gl_FragColor = blend(outc, v_OutCoordinate);
}""".trimIndent()
        }
    }
}
