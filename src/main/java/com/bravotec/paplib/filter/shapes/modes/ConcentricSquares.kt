/*
 * Works like the concentric rings but measures distance as max(|x|, |y|), so the bands are
 * squares. At u = (1.5, -0.3) the distance is 1.5, index 0 and fmod 1.5, so the pixel is clear
 * unless var exceeds 0.5.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class ConcentricSquares: Mode() {

    override fun getName() = Shapes.CONCENTRIC_SQUARES.toString()

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
            float len = max(abs(u.x), abs(u.y));
            float index = floor(len/2.0);
            float var = u_Variability*0.01 * rand2relSeeded(vec2(index, index), u_Seed).x * 2.0;
            float inside = (fmod(len, 2.0) < 1.0+var) ? 1.0 : 0.0;
            return vec4(0.0, 0.0, 0.0, inside);
            """
}
