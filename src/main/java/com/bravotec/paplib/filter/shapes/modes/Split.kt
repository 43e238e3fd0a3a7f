/*
 * Returns the simplest mode fragment, registered under the SPLIT1 shape name, which splits the
 * plane at u.y = 0.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes

import java.util.HashMap

class Split : Mode() {

  override fun getName(): String {
    return Shapes.SPLIT1.toString()
  }

  override fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
    // Alpha is 1.0 for negative u.y and 0.0 otherwise, so the row at exactly zero counts as
    // outside.
    return """
            return vec4(0.0, 0.0, 0.0, u.y<0.0 ? 1.0 : 0.0);
            """
  }
}
