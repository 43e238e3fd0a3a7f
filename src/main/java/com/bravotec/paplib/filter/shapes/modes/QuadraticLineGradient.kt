/*
 * Produces a shader fragment of horizontal bands that grow narrower as |u.y| grows, registered
 * under the SPLIT3 shape name. It does not override getHeaderCode.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class QuadraticLineGradient : Mode() {

  override fun getName(): String {
    return Shapes.SPLIT3.toString()
  }

  override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
    // Band parity is floor(|y|^(1.9+0.01*u_Thickness)) mod 2, inverted below y=0. With u_Thickness
    // 10 and y=1.5 this gives 2.25, floored to 2, so the pixel is inside; y=-1.5 is outside.
    return """
            float Y = u.y;//floor(u.y);
            bool inside = fmod(floor(pow(abs(Y), 1.9+u_Thickness*0.01)), 2.0)==0.0;
            if (u.y<0.0) inside = !inside;
            return vec4(0.0, 0.0, 0.0, inside?1.0:0.0);
            """
  }
}
