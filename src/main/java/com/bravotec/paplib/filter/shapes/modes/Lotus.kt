/*
 * Supplies a shader fragment that fills a lotus outline, returning alpha 1.0 inside and 0.0
 * outside with the colour channels at zero. The polygon header goes with it because the fragment
 * calls getPolygonAngleDistance.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class Lotus : Mode() {

  override fun getName(): String {
    return Shapes.LOTUS.toString()
  }

  override fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
    return "#include polygon"
  }

  override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
    // The edge radius is a triangle wave in a. It runs from 1-k at a=0 to 1.0 at a=1, and is
    // mirrored for a above 1. For example, u_Count 12 gives k 0.25, so the radius runs from 0.75
    // to 1.0.
    return """
    vec2 p = getPolygonAngleDistance(u);
    float a = p.x;
    float d = p.y;

    bool ins;
    float k = 0.5 * (u_Count <= 6.0 ? 1.0 : 6.0/u_Count);
    if (a<=1.0) {
        ins = d < (1.0-k) + k*a;
    }
    else {
        ins = d < (1.0-k) + k*(2.0-a);
    }

    float inside = ins ? 1.0 : 0.0;
    return vec4(0.0, 0.0, 0.0, inside);
            """
  }
}
