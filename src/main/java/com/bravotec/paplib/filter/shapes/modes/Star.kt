/*
 * Emits a shader fragment for a straight-edged star with u_Count points. It uses the polygon
 * include to get the angle and distance of each pixel.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class Star : Mode() {

  override fun getName(): String {
    return Shapes.STAR.toString()
  }

  override fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
    return "#include polygon"
  }

  override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
    // Each edge runs from the inner point (1-k, 0) to (cos alpha, sin alpha). X and Y are where
    // the ray at angle da meets that line, found by solving tan(da)·x = delta·(x-k1). This gives R
    // = 1-k at a=0 and 1.0 at a=1.
    return """
    vec2 p = getPolygonAngleDistance(u);
    float a = p.x;
    float d = p.y;

    float k = 0.5 * (u_Count <= 6.0 ? 1.0 : 6.0/u_Count);
    float alpha = M_PI/u_Count;
    a = a<=1.0 ? a : (2.0-a);
    float da = a*alpha;

    float k1 = 1.0-k;
    float delta = sin(alpha)/(cos(alpha) - k1);
    float tanda = tan(da);
    float X = delta*k1 / (delta-tanda);
    float Y = tanda * X;
    float R = sqrt(X*X + Y*Y);
    float inside = d < R ? 1.0 : 0.0;
    return vec4(0.0, 0.0, 0.0, inside);
            """
  }
}
