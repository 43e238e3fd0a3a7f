/*
 * Masks a filled disc: alpha is 1 where u lies within distance 1 of the origin and 0 elsewhere,
 * and the colour channels stay at zero.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class Circle: Mode() {

    override fun getName() = Shapes.CIRCLE.toString()

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
            float inside = length(u) <= 1.0 ? 1.0 : 0.0;
            return vec4(0.0, 0.0, 0.0, inside);
            """
}
