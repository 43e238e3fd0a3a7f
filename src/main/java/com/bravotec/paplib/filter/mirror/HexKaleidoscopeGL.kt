/*
 * Builds a hexagonal kaleidoscope filter on ImageGeomTransformGL, rendered by the
 * mirror_hex_kaleidoscope program. create takes only a source and a scale, which becomes the model
 * scale. It leaves every other transform at its identity value, with offset 0. completeProgram
 * sends a fixed axial-symmetry flag, a perspective factor and the offset as uniforms.
 */
package com.bravotec.paplib.filter.mirror

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import kotlin.jvm.JvmStatic
import kotlin.math.PI

class HexKaleidoscopeGL: ImageGeomTransformGL() {

    companion object {

        val TAG = HexKaleidoscopeGL::class.java.toString()

        /**
         * One id for the class, returned by getProgramUid for any args.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(
            source: Filter,
            scale: Float
        ): Filter {
            return HexKaleidoscopeGL().apply {
                setArg("source", source)
                setArg("perspective", 0.0f)
                setArg("view_x", 0.0f)
                setArg("view_y", 0.0f)
                setArg("view_angle", 0.0f)
                setArg("view_scale", 1.0f)
                setArg("model_x", 0.0f)
                setArg("model_y", 0.0f)
                setArg("model_angle", 0.0f)
                setArg("model_scale", scale)
                setArg("tex_x", 0.0f)
                setArg("tex_y", 0.0f)
                setArg("tex_angle", 0.0f)
                setArg("tex_scale", 1.0f)
                setArg("aspect_ratio", 1.0f)
                setArg("offset", 0.0f)
            }
        }
    }

    override fun getProgramFileName()="mirror_hex_kaleidoscope"

    /**
     * The copy comes from a fresh instance that copyChildren fills, so create's scale is not
     * passed again.
     */
    override fun copy(): Filter {
        with(HexKaleidoscopeGL()) {
            this@HexKaleidoscopeGL.copyChildren(this)
            return this
        }
    }

    override fun getName()="hex_kaleidoscope_gl"

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {

        val count = Filter.getFloat("count", args, 6.0f)
        // Same cotangent mapping as the other mirror filters: perspective 0 gives about 1.6e16 and
        // PI/4 gives 1.
        val perspective = Math.tan(0.5*PI - Filter.getFloat("perspective", args, 0.0f)).toFloat()

        val regularity = Filter.getFloat("regularity", args, 100.0f)

        val roundedness = Filter.getFloat("roundedness", args, 0.0f)

        // u_AxialSym is always 1 here, whatever the arguments, so only the perspective and offset
        // uniforms vary with args.
        program
            .add("u_AxialSym", GLFrameBufferWorker.INT1, 1)
            .add("u_Perspective", GLFrameBufferWorker.FLOAT1, perspective)
            .add("u_Offset", GLFrameBufferWorker.FLOAT1, Filter.getFloat("offset", args, 0.0f))
    }

}
