/*
 * Emits a shader fragment that tiles the square where |u.x| and |u.y| are at most 1 with u_Count
 * by u_Count cells, leaving gaps between them. Everything outside that square has alpha 0.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class SquareGrid : Mode() {

  override fun getName(): String {
    return Shapes.SQUARE_GRID.toString()
  }

  override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
    // v maps each cell onto [-1,1), and t is 1-0.01*u_Thickness. A pixel is cleared where |v|
    // exceeds t. For example, u_Count 2 and u.x 0.2 give v -0.6, which is kept when u_Thickness is
    // 10.
    return """
            float N = u_Count;
            float inside = 0.0;
            if (abs(u.x)<=1.0 && abs(u.y)<=1.0) {
                vec2 v = fract((u+1.0)*N/2.0)*2.0-1.0;
                float t = 1.0-u_Thickness*0.01;
                inside = abs(v.x)>t || abs(v.y)>t ? 0.0 : 1.0;
            }
            return vec4(0.0, 0.0, 0.0, inside);
            """
  }
}
