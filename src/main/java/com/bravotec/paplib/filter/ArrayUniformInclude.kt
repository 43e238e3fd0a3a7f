package com.bravotec.paplib.filter

import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import com.bravotec.util.TypedFunction1

/*
    Declares a vec2 array uniform named by the first argument and sized by the second,
    capped at half of GLFrameBufferWorker.maxArraySize.
 */
object ArrayUniformInclude: TypedFunction1<GLUtilities.IncludeArgs, String> {
    override fun eval(arg: GLUtilities.IncludeArgs): String {
        val arraySize = arg.strings[1].toString().toInt()
        // strings[1] must parse as a base-10 integer, or toInt() throws NumberFormatException. If
        // maxArraySize is 256, a request of 300 declares only 128 entries.
        val maxSize = Math.min(GLFrameBufferWorker.maxArraySize/2, arraySize)
        return "uniform vec2 "+arg.strings[0]+"["+maxSize+"];"
    }
}
