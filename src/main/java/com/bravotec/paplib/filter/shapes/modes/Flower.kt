/*
 * Masks a lobed outline from getPolygonAngleDistance's a and d: along a cosine, the boundary
 * radius is 1 at a = 1 and falls to 1 - k at a = 0 or 2. k is 0.5 up to u_Count 6 and 3/u_Count
 * beyond, so 12 gives 0.25.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class Flower: Mode() {

    override fun getName() = Shapes.FLOWER.toString()

    override fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext) = "#include polygon"

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
    vec2 p = getPolygonAngleDistance(u);
    float a = p.x;
    float d = p.y;

    float k = 0.5 * (u_Count <= 6.0 ? 1.0 : 6.0/u_Count);
    float inside = d < (1.0-k) + k*cos((a-1.0) * M_PI/2.0) ? 1.0 : 0.0;
    return vec4(0.0, 0.0, 0.0, inside);
            """
}
