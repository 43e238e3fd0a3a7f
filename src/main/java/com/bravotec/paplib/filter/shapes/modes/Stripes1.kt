/*
 * Emits a shader fragment of horizontal stripes repeating every two units, each with a filled
 * width shifted by its own seeded random value.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class Stripes1 : Mode() {

  override fun getName(): String {
    return Shapes.STRIPES1.toString()
  }

  override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
    // All pixels in one band share index floor(u.y/2), so they get the same random offset. With
    // u_Variability 0 the limit is fmod(u.y,2.0) < 1.0; otherwise the limit moves by
    // 0.02·u_Variability times the random x.
    return """
            float index = floor(u.y/2.0);
            float var = u_Variability*0.01 * rand2relSeeded(vec2(index, index), u_Seed).x * 2.0;
            float inside = (fmod(u.y, 2.0) < 1.0+var) ? 1.0 : 0.0;
            return vec4(0.0, 0.0, 0.0, inside);
            """
  }
}
