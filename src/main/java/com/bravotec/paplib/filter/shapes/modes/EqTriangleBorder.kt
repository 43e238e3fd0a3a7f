/*
 * Masks a triangle outline: testing u*scale with scale 1/(1 - 0.01*u_Thickness) equals testing u
 * against the triangle shrunk by 1 - 0.01*u_Thickness, and the band between the two stays opaque.
 * Thickness 10 shrinks it to 0.9.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class EqTriangleBorder: Mode() {

    override fun getName() = Shapes.EQ_TRIANGLE_BORDER.toString()

    override fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext) = "#include shape_eq_triangle"

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
            float scale = 1.0/(1.0 - 0.01*u_Thickness);
            float inside = inEqTriangle(u) && !inEqTriangle(u*scale) ? 1.0 : 0.0;
            return vec4(0.0, 0.0, 0.0, inside);
            """
}
