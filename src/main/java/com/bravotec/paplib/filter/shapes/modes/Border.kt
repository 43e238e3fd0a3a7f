/*
 * Masks a rectangular frame: alpha is 1 between insets m1 and 2*m1 inside the box with x in ±maxX
 * and y in ±1, where maxX is texture width over height. For a 2:1 texture unit is 0.0075, so
 * thickness 10 gives a band from 0.075 to 0.15 inside.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class Border: Mode() {

    override fun getName() = Shapes.BORDER.toString()

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
            float maxX = u_Tex0Dim.x / u_Tex0Dim.y;
            float unit = (maxX + 1.0)*0.0025;
            float m1 = unit * u_Thickness;
            float m2 = m1 + unit * u_Thickness;
            bool inside = (u.x>-maxX+m1 && u.x<maxX-m1 && u.y>-1.0+m1 && u.y<1.0-m1)
                && !(u.x>-maxX+m2 && u.x<maxX-m2 && u.y>-1.0+m2 && u.y<1.0-m2);
            return vec4(0.0, 0.0, 0.0, inside ? 1.0 : 0.0);
            """
}
