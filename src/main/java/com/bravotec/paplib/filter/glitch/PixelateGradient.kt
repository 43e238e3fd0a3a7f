/*
 * Configures a GL pixelation glitch run by the shader file "glitch_pixelate_gradient". create sets
 * the source, the model transform and a sub-aspect value. completeProgram turns that value into
 * the filter's only extra uniform. All instances share one program uid.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.jvm.JvmStatic
import kotlin.math.pow

class PixelateGradient : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val aspect = Filter.getFloat("sub_aspect_ratio", args, 100f)
        // Maps the arg exponentially as 1.05^aspect. For example, 0 gives 1.0, the default of 100
        // gives about 131.5, and -14 gives about 0.505. Each equal step therefore multiplies the
        // ratio by the same factor.
        program.add("u_SubAspectRatio", GLFrameBufferWorker.FLOAT1, 1.05.pow(aspect.toDouble()).toFloat())
    }

    override fun getProgramFileName() = "glitch_pixelate_gradient"

    override fun copy(): Filter {
        val filter = PixelateGradient()
        copyChildren(filter)
        return filter
    }

    override fun getName() = "glitch_pixelate_gradient"

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun isIntensityBlendable() = true

    companion object {
        // Program uid
            internal var uid = GLUtilities.generateUid()
        val TAG = PixelateGradient::class.java.toString()

        @JvmStatic
        @JvmName("create")
        fun create(src: Filter?, scale: Float): Filter {
            val filter = PixelateGradient()
            filter.setArg("source", src)
            filter.setArg("model_x", 0.0f)
            filter.setArg("model_y", 0.0f)
            filter.setArg("model_angle", 0.0f)
            filter.setArg("model_scale", scale)
            // A value of zero maps to a ratio of exactly 1.0 in completeProgram.
            filter.setArg("sub_aspect_ratio", 0.0)

            filter.initLocusFields()
            return filter
        }
    }
}
