/*
 * Defines a GL geometry-transform filter whose shader is named by getProgramFileName and whose
 * uniforms are set in completeProgram from the filter's args. The create factory attaches a source
 * and sets the view, model and texture transforms to zero offsets, zero angles and unit scale,
 * except for the model scale, which the caller supplies. completeProgram turns the perspective arg
 * into a uniform and holds u_AxialSym at 0. Every instance reports the same program uid, made once
 * in the companion.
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

class TriangleKaleidoscopeGL : ImageGeomTransformGL() {
    companion object {
        val TAG: String = TriangleKaleidoscopeGL::class.java.toString()

        /**
         * A scale of 1 leaves the model transform at identity too, matching the view and texture
         * defaults.
         */
        fun create(source: Filter?, scale: Float): Filter {
            val gl = TriangleKaleidoscopeGL()
            gl.setArg("source", source)

            gl.setArg("perspective", 0.0f)      // perspective

            gl.setArg("view_x", 0.0f)           // view x offset
            gl.setArg("view_y", 0.0f)           // view y offset
            gl.setArg("view_angle", 0.0f)       // view rotation
            gl.setArg("view_scale", 1.0f)       // view scale

            gl.setArg("model_x", 0.0f)          // model x offset
            gl.setArg("model_y", 0.0f)          // model y offset
            gl.setArg("model_angle", 0.0f)      // model rotation
            gl.setArg("model_scale", scale)     // model scale

            gl.setArg("tex_x", 0.0f)            // texture x offset
            gl.setArg("tex_y", 0.0f)            // texture y offset
            gl.setArg("tex_angle", 0.0f)        // texture rotation
            gl.setArg("tex_scale", 1.0f)        // texture scale

            gl.setArg("aspect_ratio", 1.0f)

            return gl
        }

        /**
         * Made once when the companion loads, so all instances and arg sets share one program uid.
         */
        internal var uid: Long = GLUtilities.generateUid()
    }

    override fun getName(): String {
        return "triangle_kaleidoscope_gl"
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val count = Filter.getFloat("count", args, 6f)
        // The perspective arg is taken as radians: tan(π/2 − p) is its cotangent, so 0 gives a
        // huge value and π/4 gives 1.
        val perspective = Math.tan(Math.PI/2.0 - Filter.getFloat("perspective", args, 0f).toDouble()).toFloat()
        val regularity = Filter.getFloat("regularity", args, 100f)
        val roundedness = Filter.getFloat("roundedness", args, 0f)

        // Axial symmetry is always off for this filter.
        program.add("u_AxialSym", GLFrameBufferWorker.INT1, 0)

        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1,perspective)
    }

    override fun getProgramFileName(): String {
        return "mirror_hex_kaleidoscope"
    }

    override fun copy(): Filter {
        val copy = TriangleKaleidoscopeGL()
        super.copyChildren(copy)

        return copy
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }
}
