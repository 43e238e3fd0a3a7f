/*
 * Configures a GPU kaleidoscope-style transform filter. completeProgram reads the segment count,
 * perspective angle, regularity and roundedness from the argument map and uploads them as four
 * float uniforms, converting the angle to a focal distance first. The two factories differ only in
 * where the caller's placement goes: the short one leaves every transform neutral, while the long
 * one moves, rotates and scales the texture and shifts the view. All instances share the companion
 * uid, so changing parameters changes only uniforms, never the program.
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

class KaleidoscopeGL : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // A missing count falls back to 6. It is uploaded as a float without rounding, so
        // fractional counts reach the shader unchanged.
        val floatCount = Filter.getFloat("count", args, 6f)
        val perspective = Filter.getFloat("perspective", args, 0f)
        // Perspective 0, as both factories store it, yields tan(pi/2), a very large focal distance
        // and so no visible perspective; 0.25 rad gives about 3.92.
        val focalDistance = Math.tan(Math.PI / 2.0 - perspective).toFloat()
        // The fallbacks here (regularity 100, roundedness 0) match what both factories store, so a
        // map missing these keys behaves like a freshly created filter.
        val regularity = Filter.getFloat("regularity", args, 100f)
        val roundedness = Filter.getFloat("roundedness", args, 0f)

        program.add("u_Count", GLFrameBufferWorker.FLOAT1, floatCount)
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, focalDistance)
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, regularity)
        program.add("u_Roundedness", GLFrameBufferWorker.FLOAT1, roundedness)
    }

    // the program is identical for all parameters, normal programUid suffices
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return "mirror_kaleidoscope"
    }

    override fun copy(): Filter {
        val copy = KaleidoscopeGL()
        copyChildren(copy)
        return copy
    }

    override fun getName(): String {
        return "kaleidoscope_gl"
    }

    companion object {
        /**
         * Generated once when the companion is initialised and then returned by getProgramUid for
         * every instance.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = KaleidoscopeGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, count: Float): Filter {
            val filter = KaleidoscopeGL()

            filter.setArg("source", source)
            // The count is the only caller value in this overload; view, model and texture
            // transforms all stay at identity (offset 0, angle 0, scale 1).
            filter.setArg("count", count)
            filter.setArg("perspective", 0f)
            filter.setArg("view_x", 0f)
            filter.setArg("view_y", 0f)
            filter.setArg("view_angle", 0f)
            filter.setArg("view_scale", 1f)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_angle", 0f)
            filter.setArg("model_scale", 1f)
            filter.setArg("tex_x", 0f)
            filter.setArg("tex_y", 0f)
            filter.setArg("tex_angle", 0f)
            filter.setArg("tex_scale", 1f)
            filter.setArg("regularity", 100f)
            filter.setArg("roundedness", 0f)
            filter.setArg("aspect_ratio", 1f)
            return filter
        }

        @JvmStatic
        fun create(source: Filter?, tx: Float, ty: Float, viewX: Float, viewY: Float, count: Float, phase: Float, scale: Float): Filter {
            val filter = KaleidoscopeGL()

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
            filter.setArg("regularity", 100f)
            filter.setArg("roundedness", 0f)
            filter.setArg("aspect_ratio", 1f)
            return filter
        }
    }
}
