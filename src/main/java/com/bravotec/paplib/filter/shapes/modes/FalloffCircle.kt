/*
 * Masks a disc with a soft edge. Distances up to u_Hardness percent of the radius are opaque, and
 * distances of 1 or more are clear. The ring between is remapped to x in 0..1 and eased by a
 * quadratic, a line and a mirrored quadratic that meet at 0.25 and 0.75. Hardness 50 at distance
 * 0.75 gives alpha 0.5.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class FalloffCircle: Mode() {

    override fun getName() = Shapes.FALLOFF_CIRCLE.toString()

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
            float dist = length(u);
            if (dist >= 1.0) return vec4(0.0, 0.0, 0.0, 0.0);
            float x = 1.0-dist;
            float maxLen = u_Hardness*0.01;
            if (x>=1.0-maxLen) return vec4(0.0, 0.0, 0.0, 1.0);
            x = x/(1.0-maxLen);
            float ins;
            if (x<0.33333333) {
                ins = x*x*9.0*0.25;
            }
            else if (x<=0.666666667) {
                ins = (x*1.5)-0.25;
            }
            else {
                x = 1.0-x;
                x = x*x*9.0*0.25;
                ins = 1.0-x;
            }
            return vec4(0.0, 0.0, 0.0, ins);
            """
}
