/*
 * Configures the filter whose shader file is mirror_multi_kaleidoscope. completeProgram reads
 * count, perspective angle, variability, random seed and blend from the arguments and uploads five
 * float uniforms, turning the angle into a focal distance as it goes. Both factories store blend
 * 0, variability 100 and seed 0, so any other values must be set through setArg after creation.
 * Instances share one program uid, so each filter differs from another only in the uniforms it
 * uploads.
 */
package com.bravotec.paplib.filter.mirror

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic

class MultiKaleidoscopeGL : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val floatCount = Filter.getFloat("count", args, 6f)
        val perspective = Filter.getFloat("perspective", args, 0f)
        // Uses the cot mapping: perspective 0.5 rad gives tan(pi/2 - 0.5) ≈ 1.83, and 0 gives a
        // huge value with no visible perspective.
        val focalDistance = Math.tan(Math.PI / 2.0 - perspective).toFloat()
        val variability = Filter.getFloat("variability", args, 100f)
        // The seed is read and uploaded as a float like the rest. Its fallback of 0, with 100 for
        // variability and 0 for blend, matches the factory values.
        val seed = Filter.getFloat("random_seed", args, 0f)
        val blend = Filter.getFloat("blend", args, 0f)

        program.add("u_Count", GLFrameBufferWorker.FLOAT1, floatCount)
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, focalDistance)
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, variability)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, seed)
        program.add("u_Blend", GLFrameBufferWorker.FLOAT1, blend)
    }

    // the program is identical for all parameters, normal programUid suffices
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return "mirror_multi_kaleidoscope"
    }

    override fun copy(): Filter {
        val copy = MultiKaleidoscopeGL()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        // Returns the same string as getProgramFileName, unlike the other filters in this package,
        // whose names carry a _gl suffix.
        return "mirror_multi_kaleidoscope"
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = MultiKaleidoscopeGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, count: Float, scale: Float): Filter {
            val filter = MultiKaleidoscopeGL()

            filter.setArg("source", source)
            filter.setArg("count", count)
            filter.setArg("perspective", 0f)
            filter.setArg("view_x", 0f)
            filter.setArg("view_y", 0f)
            filter.setArg("view_angle", 0f)
            filter.setArg("view_scale", 1f)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_angle", 0f)
            filter.setArg("model_scale", scale)
            filter.setArg("tex_x", 0f)
            filter.setArg("tex_y", 0f)
            filter.setArg("tex_angle", 0f)
            filter.setArg("tex_scale", 1f)
            filter.setArg("blend", 0f)
            filter.setArg("variability", 100f)
            filter.setArg("random_seed", 0f)
            filter.setArg("aspect_ratio", 1f)
            return filter
        }

        @JvmStatic
        fun create(source: Filter?, tx: Float, ty: Float, viewX: Float, viewY: Float, count: Float, phase: Float, scale: Float): Filter {
            val filter = MultiKaleidoscopeGL()

            filter.setArg("source", source)
            filter.setArg("count", count)
            filter.setArg("perspective", 0f)
            filter.setArg("view_x", viewX)
            filter.setArg("view_y", viewY)
            filter.setArg("view_angle", 0f)
            filter.setArg("view_scale", 1f)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_angle", 0f)
            filter.setArg("model_scale", 1f)
            filter.setArg("tex_x", tx)
            filter.setArg("tex_y", ty)
            filter.setArg("tex_angle", phase)
            filter.setArg("tex_scale", scale)
            filter.setArg("blend", 0f)
            filter.setArg("variability", 100f)
            filter.setArg("random_seed", 0f)
            filter.setArg("aspect_ratio", 1f)
            return filter
        }
    }
}
