/*
 * Masks a filled equilateral triangle: getHeaderCode returns the shape_eq_triangle include ahead
 * of the inside code, which calls inEqTriangle on u and sets alpha to 1 inside and 0 outside.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class EqTriangle: Mode() {

    override fun getName() = Shapes.EQ_TRIANGLE.toString()

    override fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext) = "#include shape_eq_triangle"

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
            float inside = inEqTriangle(u) ? 1.0 : 0.0;
            return vec4(0.0, 0.0, 0.0, inside);
            """
}
