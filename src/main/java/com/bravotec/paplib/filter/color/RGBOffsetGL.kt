/*
 * Configures the glitch_rgb_channel_offset per-pixel shader with one dampening value and three
 * model matrices. For each numbered set of offset and scale, completeProgram builds a transform
 * with rotation 0, inverts it and uploads the inverse's array. The create factory stores the
 * source and ten numeric args, then calls initLocusFields. All per-instance state lives in these
 * args.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class RGBOffsetGL : ImagePerPixelTransformGL() {

    override fun getName(): String {
        return NAME
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String {
        return PROGRAM_FILE_NAME
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun copy(): Filter {
        val copy = RGBOffsetGL()
        copyChildren(copy)
        return copy
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float,
                                 evalContext: EvalContext) {
        // The "vignetting" arg is sent under u_Dampening and defaults to 100 when absent.
        program.add(U_DAMP, 21, Filter.getFloat("vignetting", args, 100f))

        // Create model transform from parameters
        val x1 = Filter.getFloat("x1", args, 0f)
        val y1 = Filter.getFloat("y1", args, 0f)
        val sc1 = Filter.getFloat("scale1", args, 1f)
        // The uploaded matrix is the inverse of getTransform's result, not the transform itself.
        // Rotation is fixed at 0, so only the offset and scale vary per set.
        program.add(U_MODEL1, 33,
                ImageTransformGL.inverse(
                        ImageTransformGL.getTransform(x1, y1, sc1, 0f)
                ).array)

        // Same defaults as the first set: offset (0, 0) and scale 1.
        val x2 = Filter.getFloat("x2", args, 0f)
        val y2 = Filter.getFloat("y2", args, 0f)
        val sc2 = Filter.getFloat("scale2", args, 1f)
        program.add(U_MODEL2, 33,
                ImageTransformGL.inverse(
                        ImageTransformGL.getTransform(x2, y2, sc2, 0f)
                ).array)

        // The third set follows the same steps and is uploaded under u_ModelTransform3.
        val x3 = Filter.getFloat("x3", args, 0f)
        val y3 = Filter.getFloat("y3", args, 0f)
        val sc3 = Filter.getFloat("scale3", args, 1f)
        program.add(U_MODEL3, 33,
                ImageTransformGL.inverse(
                        ImageTransformGL.getTransform(x3, y3, sc3, 0f)
                ).array)
    }

    companion object {
        val TAG = RGBOffsetGL::class.java.toString()
        private val PROGRAM_FILE_NAME = "glitch_rgb_channel_offset"
        private val U_DAMP = "u_Dampening"
        private val U_MODEL1 = "u_ModelTransform1"
        private val U_MODEL2 = "u_ModelTransform2"
        private val U_MODEL3 = "u_ModelTransform3"
        private val NAME = "rgb_offset_gl"
        internal var uid = GLUtilities.generateUid()

        /**
         * The parameters come in this order: vignetting, then x, y and scale for sets 1, 2 and 3,
         * each stored under the matching numbered arg name.
         */
        @JvmStatic
        fun create(source: Filter, vignetting: Float,
                   x1: Float, y1: Float, scale1: Float,
                   x2: Float, y2: Float, scale2: Float,
                   x3: Float, y3: Float, scale3: Float ): Filter {
            val s = RGBOffsetGL()
            s.setArg("source", source)
            s.setArg("vignetting", vignetting)
            s.setArg("x1", x1)
            s.setArg("y1", y1)
            s.setArg("scale1", scale1)
            s.setArg("x2", x2)
            s.setArg("y2", y2)
            s.setArg("scale2", scale2)
            s.setArg("x3", x3)
            s.setArg("y3", y3)
            s.setArg("scale3", scale3)
            // Runs only after every arg has been set. It is the only factory in these filters that
            // calls initLocusFields.
            s.initLocusFields()
            return s
        }

    }
}
