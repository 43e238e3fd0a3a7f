/*
 * Wraps a source filter as a GL geometry-transform filter that runs the shader program named
 * stat_hough. The create factory stores the source and an aspect_ratio of 1.0, and completeProgram
 * adds no uniforms of its own.
 */
package com.bravotec.paplib.filter.statistical

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class HoughTransform internal constructor() : ImageGeomTransformGL() {

    override fun getProgramFileName(): String {
        return "stat_hough"
    }

    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
    }

    override fun copy(): Filter {
        val filter = HoughTransform()
        copyChildren(filter)
        return filter
    }

    override fun getName(): String {
        return "stat_hough"
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // Every instance returns the same companion uid, whatever the args hold. The uid is
        // generated once, when the companion object is initialised.
        return uid
    }

    companion object {
        internal var uid: Long = GLUtilities.generateUid()

        val TAG = HoughTransform::class.java.toString()

        @JvmStatic
        fun create(source: Filter): Filter {
            val transform = HoughTransform()
            transform.setArg("source", source)
            transform.setArg("aspect_ratio", 1.0f)
            return transform
        }
    }
}
