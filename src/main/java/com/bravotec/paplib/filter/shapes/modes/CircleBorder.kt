/*
 * Masks a ring with outer radius 1 and inner radius 1 - 0.01*u_Thickness. Thickness 10 keeps
 * distances 0.9 to 1.0, and thickness 100 or more fills the whole disc.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class CircleBorder: Mode() {

    override fun getName() = Shapes.CIRCLE_BORDER.toString()

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
            float len = length(u);
            float scale = 1.0 - 0.01*u_Thickness;
            float inside = (len <= 1.0 && len >= scale) ? 1.0 : 0.0;
            return vec4(0.0, 0.0, 0.0, inside);
            """
}
