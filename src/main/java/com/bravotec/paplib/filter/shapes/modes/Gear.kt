/*
 * Masks a toothed outline from getPolygonAngleDistance's a and d: the boundary is radius 1 for a
 * below 0.5 or above 1.5, and drops to 1 - k from 0.5 to 1.5 inclusive. k is 0.4 up to u_Count 6
 * and 2.4/u_Count beyond, so at 6 the notches reach 0.6.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class Gear: Mode() {

    override fun getName() = Shapes.GEAR.toString()

    override fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext) = "#include polygon"

    override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext) = """
    vec2 p = getPolygonAngleDistance(u);
    float a = p.x;
    float d = p.y;

    bool ins;
    float k = 0.4 * (u_Count <= 6.0 ? 1.0 : 6.0/u_Count);
    if (a<=1.0) {
        ins = d < (1.0-k) + k*((a<0.5) ? 1.0 : 0.0);
    }
    else {
        ins = d < (1.0-k) + k*(((2.0-a)<0.5) ? 1.0 : 0.0);
    }

    float inside = ins ? 1.0 : 0.0;
    return vec4(0.0, 0.0, 0.0, inside);
            """
}
