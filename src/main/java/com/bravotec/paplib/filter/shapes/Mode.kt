/*
 * Base for shape modes that build shader program source from a "style" arg and subclass-supplied
 * code fragments. getProgramString picks a shape function by style, hands the inside and header
 * code to ShapesGL.program.eval, and then decodes the result's lines. getUid gives each distinct
 * style its own lazily created program uid.
 */
package com.bravotec.paplib.filter.shapes

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLUtilities
import java.util.HashMap

abstract class Mode {
    val uids = HashMap<String, Long>()

    /**
     * Example: the first call with style "a" generates and stores a uid, and later calls with "a"
     * return that same uid. A missing or non-String style shares the "none" entry.
     */
    fun getUid(args: HashMap<String, Value>): Long {
        val style = getStyle(args)
        var ret: Long? = uids[style]
        if (ret == null) {
            ret = GLUtilities.generateUid()
            uids.put(style, ret)
        }
        return ret
    }

    abstract fun getName(): String

    private fun getStyle(args: HashMap<String, Value>): String {
        val arg = args["style"]
        val value = arg?.value
        return if (value is String) value else "none"
    }

    open fun getHeaderCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
        return ""
    }

    open fun getInsideCode(args: HashMap<String, Value>, evalContext: EvalContext): String {
        return ""
    }

    open fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext): String {
        val style: String = getStyle(args)
        // Only COLOR_ADJUST selects the colour-adjusted function; DISPLACEMENT and every other
        // style get the transformed one.
        val function =
            if (style == ShapesGL.DISPLACEMENT) { ShapesGL.shapeTransformed }
            else if (style == ShapesGL.COLOR_ADJUST) { ShapesGL.shapeColorAdjusted }
            else { ShapesGL.shapeTransformed }

        val result = ShapesGL.program.eval(getInsideCode(args, evalContext),
                getHeaderCode(args, evalContext),
                function)
        return GLUtilities.decodeLines(result, evalContext)
    }
}
