/*
 * Emits a shader fragment that fills a regular polygon with u_Count sides, giving alpha 1.0 inside
 * and 0.0 outside. It relies on the polygon include for getPolygonAngleDistance.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class Polygon : Mode() {

  override fun getName(): String {
    return Shapes.POLYGON.toString()
  }

  override fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
    return "#include polygon"
  }

  override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
    // When a is above 1.0 it is mirrored as 2.0-a. The limit cos(alpha)/cos(da) then runs from
    // cos(alpha) at a=0 to 1.0 at a=1, so u_Count 4 gives about 0.707 to 1.0.
    return """
    vec2 p = getPolygonAngleDistance(u);
    float a = p.x;
    float d = p.y;

    float alpha = M_PI/u_Count;
    a = a<=1.0 ? a : (2.0-a);
    float da = a*alpha;
    float inside = d < (cos(alpha) / cos(da)) ? 1.0 : 0.0;
    return vec4(0.0, 0.0, 0.0, inside);
            """
  }
}
