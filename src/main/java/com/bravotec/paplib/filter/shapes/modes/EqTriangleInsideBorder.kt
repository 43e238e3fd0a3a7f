/*
 * Adds a solid core to the EqTriangleBorder outline: the band runs between full size and 1 -
 * 0.01*u_Thickness, and the core reaches 1 - 0.02*u_Thickness. Thickness 10 yields a band from 0.9
 * to 1.0, a gap from 0.8 to 0.9 and a core up to 0.8.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class EqTriangleInsideBorder: Mode() {

    override fun getName() = Shapes.EQ_TRIANGLE_INSIDE_BORDER.toString()

    override fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext) = "#include shape_eq_triangle"

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
            float scale1 = 1.0/(1.0 - 0.01*u_Thickness);
            float scale2 = 1.0/(1.0 - 0.02*u_Thickness);
            float inside = (inEqTriangle(u) && !inEqTriangle(u*scale1))
                    || inEqTriangle(u*scale2) ? 1.0 : 0.0;
            return vec4(0.0, 0.0, 0.0, inside);
            """
}
