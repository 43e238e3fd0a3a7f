/*
 * Configures a GPU directional blur that runs the blur_directional shader over a source filter
 * with one float uniform, u_Intensity. The create factory fills the argument map with the source,
 * zero offsets and angle, a scale of 1, and the intensity. completeProgram reads the intensity
 * back when the program is assembled.
 */
package com.bravotec.paplib.filter.blur

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class DirectionalBlur : ImageGeomTransformGL() {

    companion object {
        /**
         * Shared by every instance, because getProgramUid returns it without looking at args.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG: String = DirectionalBlur::class.java.toString()

        @JvmStatic fun create(source: Filter, intensity:Float) : Filter {
            val f = DirectionalBlur()
            f.setArg("source", source)
            f.setArg("model_x", 0f)
            f.setArg("model_y", 0f)
            f.setArg("model_scale", 1f)
            f.setArg("model_angle", 0f)
            f.setArg("intensity", intensity)
            return f
        }
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Intensity defaults to 0f when it is absent from args.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
    }

    override fun getProgramFileName(): String
        = "blur_directional"

    override fun copy(): Filter =  DirectionalBlur().also { copyChildren(it) }

    override fun getName(): String
        = "blur_directional_gl"

    override fun getProgramUid(args: HashMap<String, Value>): Long = DirectionalBlur.Companion.uid

    override fun isIntensityBlendable(): Boolean
        = true

}
