package com.bravotec.paplib.filter.structural

import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.TypedThunk1

/**
 * Completor that adds nothing to the program.
 */
internal object DelaunayTriangulateAlgoGaussianDiffComputeGaussianDiffCompletor1 : TypedThunk1<GLFrameBufferWorker.Program> {
    /**
     * Leaves the program unchanged and adds no uniforms or textures.
     */
    override fun eval(program: GLFrameBufferWorker.Program) {}
}
