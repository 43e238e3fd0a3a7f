/*
 * Masks four smaller triangles by mapping u with factor k = 2/(1 - 0.01*u_Thickness): a flips y,
 * giving an inverted centre triangle, and b, c and d shift u by offsets built from SQRT3_2 and
 * 0.25. Thickness 0 gives k = 2 and half-size triangles, and thickness 10 gives about 2.22, which
 * shrinks each triangle to 0.45 of full size.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class EqTriangleSubDivided: Mode() {

    override fun getName() = Shapes.EQ_TRIANGLE_SUBDIVIDED.toString()

    override fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext) = "#include shape_eq_triangle"

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
            float k = 2.0/(1.0-u_Thickness*0.01);
            vec2 a = vec2(u.x*k, -u.y*k);
            vec2 b = vec2(u.x*k, (u.y+SQRT3_2/3.0)*k);
            vec2 c = vec2((u.x-0.25)*k, (u.y-SQRT3_2/6.0)*k);
            vec2 d = vec2((u.x+0.25)*k, (u.y-SQRT3_2/6.0)*k);
            float inside = inEqTriangle(a) || inEqTriangle(b) || inEqTriangle(c) || inEqTriangle(d) ? 1.0 : 0.0;
            return vec4(0.0, 0.0, 0.0, inside);
            """
}
