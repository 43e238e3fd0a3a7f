/*
 * Masks horizontal stripes on rows picked by |u.y| rounded: the loop tests rows 1, 4, 8, 13 and so
 * on, with gaps growing by one, while d < u_Thickness*0.2. Thickness 10 checks rows 1 and 4. Above
 * y = 0 matched rows are opaque, and at or below it the mask inverts.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class LineGradient: Mode() {

    override fun getName() = Shapes.SPLIT4.toString()

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
            float ay = abs(floor(u.y+0.5));
            bool s = false;
            float ly = 1.0;
            for(float d = 0.0; d<u_Thickness*0.2; ++d) {
                if (ay==ly) {
                    s = true;
                    break;
                }
                ly += d+3.0;
            }
            bool inside = (u.y>0.0 && s) || (u.y<=0.0 && !s);
            return vec4(0.0, 0.0, 0.0, inside?1.0:0.0);
            """
}
