/*
 * Supplies the Sierpinski shape mode's shader source by reading the raw resource
 * fractal_sierpinski and handing its stream to GLUtilities with the evaluation context.
 */
package com.bravotec.paplib.filter.shapes.modes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.shapes.Mode
import com.bravotec.paplib.filter.shapes.Shapes
import com.bravotec.util.GLUtilities
import java.io.IOException
import java.util.HashMap

class Sierpinski : Mode() {

    override fun getName(): String = Shapes.SIERPINSKI.toString()

    override fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext): String {
        // The id is resolved by name at runtime, so a missing resource yields id 0 and
        // openRawResource throws Resources.NotFoundException.
        val res = evalContext.context.resources.openRawResource(
                evalContext.context.resources.getIdentifier("fractal_sierpinski", "raw",
                        evalContext.context.packageName))
        return try {
            GLUtilities.getCodeFromInputStream(res, evalContext)
        } catch (e: IOException) {
            throw RuntimeException("Could not load shader program for fractal_sierpinksi")
        }
    }
}
