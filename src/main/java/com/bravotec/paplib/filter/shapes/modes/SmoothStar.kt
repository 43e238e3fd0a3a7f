/*
 * Emits a shader fragment for a star with rounded points, filled at alpha 1.0. It builds on
 * getPolygonAngleDistance from the polygon include.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class SmoothStar : Mode() {

  override fun getName(): String {
    return Shapes.SMOOTH_STAR.toString()
  }

  override fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
    return "#include polygon"
  }

  override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
    // The edge radius is (1-k)+k*(1+cos((a-1)π))/2, which peaks at 1.0 when a=1 and falls to 1-k
    // at a=0 or a=2. k is 0.5 for up to six points, then 3/u_Count.
    return """
    vec2 p = getPolygonAngleDistance(u);
    float a = p.x;
    float d = p.y;

    float k = 0.5 * (u_Count <= 6.0 ? 1.0 : 6.0/u_Count);
    float inside = d < (1.0-k) + k*0.5 * (1.0+cos((a-1.0) * M_PI)) ? 1.0 : 0.0;
    return vec4(0.0, 0.0, 0.0, inside);
            """
  }
}
