/*
 * Masks a ring from radius 1 - 0.01*u_Thickness to 1, plus a solid disc up to 1 -
 * 0.02*u_Thickness, leaving a gap as wide as the ring. Thickness 10 gives ring 0.9–1.0 and gap
 * 0.8–0.9.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class CircleInsideBorder: Mode() {

    override fun getName() = Shapes.CIRCLE_INSIDE_BORDER.toString()

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
            float len = length(u);
            float scale1 = 1.0 - 0.01*u_Thickness;
            float scale2 = 1.0 - 0.02*u_Thickness;
            float inside = (len <= 1.0 && len >= scale1) || len <= scale2  ? 1.0 : 0.0;
            return vec4(0.0, 0.0, 0.0, inside);
            """
}
