/*
 * Masks a checkerboard of unit cells whose squares shrink row by row, with half-size 0.5 minus
 * floor(|u.y|)*u_Thickness*0.0025. Below y = 0 the pattern shifts one cell and inverts. Thickness
 * 20 keeps row 0 full and trims row 2 to 0.4.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class GradientCheckerboard: Mode() {

    override fun getName() = Shapes.SPLIT2.toString()

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
            if (u.y<0.0) u.x += 1.0;
            vec2 f = floor(u);
            vec2 d = abs(u-f-0.5);
            float size = 0.5 - floor(abs(u.y)) * u_Thickness*0.0025;
            bool inside = fmod(f.x+f.y, 2.0)==0.0 && d.x<size && d.y<size;
            if (u.y<0.0) inside = !inside;
            return vec4(0.0, 0.0, 0.0, inside?1.0:0.0);
            """
}
