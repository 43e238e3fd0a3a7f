/*
 * Emits a shader fragment built from three unit circles whose centres are offset by r =
 * 0.02·u_Separation, with a at (0, r). The result depends on how many circles cover each pixel.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class TriCircle : Mode() {

  override fun getName(): String {
    return Shapes.TRI_CIRCLE.toString()
  }

  override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
    // Alpha is the cover count mod 2: 1.0 under one circle or all three, and 0.0 under exactly two
    // or none. u_Separation 0 stacks all three centres, so the whole disc gets alpha 1.0.
    return """
            float r = u_Separation*0.02;
            float insides = 0.0;

            vec2 a = vec2(0.0, r);
            if (length(u-a) <= 1.0) ++insides;

            vec2 b = vec2(r*SQRT3_2, -r*0.5);
            if (length(u-b) <= 1.0) ++insides;

            vec2 c = vec2(-r*SQRT3_2, -r*0.5);
            if (length(u-c) <= 1.0) ++insides;

            float inside = fmod(insides, 2.0);
            return vec4(0.0, 0.0, 0.0, inside);
            """
  }
}
