/*
 * Defines a singleton whose eval accepts a GLFrameBufferWorker.Program and leaves it unchanged.
 */
package com.bravotec.paplib.filter.structural

import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.TypedThunk1

/**
 * Being an object, every caller shares this one instance.
 */
internal object GaussianDiffCompletor : TypedThunk1<GLFrameBufferWorker.Program> {
    override fun eval(program: GLFrameBufferWorker.Program) {
    }
}
