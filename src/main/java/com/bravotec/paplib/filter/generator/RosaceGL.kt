/*
 * Configures a GPU rosace generator drawn by the shader program "generator_rosaces" without a
 * source bitmap. Before they become uniforms, completeProgram reshapes several arguments: the
 * count is shifted down by one, balance is rescaled and perspective is passed through a tangent.
 * create stores a scale and colours with the remaining arguments at fixed starting values. All
 * instances share one companion uid as the program id, and copy goes through copyChildren.
 */
package com.bravotec.paplib.filter.generator

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.math.PI
import kotlin.math.tan

class RosaceGL : ImageGeomTransformGL() {

    override fun getName(): String = "generator_rosaces"

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getProgramFileName(): String = "generator_rosaces"

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {
        val color1 = Filter.getInt("color1", args, 0xFF000000.toInt())!!
        val color2 = Filter.getInt("color2", args, 0xFFFFFFFF.toInt())!!
        // The shader receives one less than the stored count: the fallback 1 gives u_Count 0, and
        // a count of 10 gives 9.
        val count = (Filter.getInt("count", args, 1)!!) - 1
        val regularity = Filter.getFloat("regularity", args, 0f)!!
        // Maps balance from -100..100 onto 0..100: -100 gives 0, the 0 fallback gives 50, and 100
        // gives 100.
        val distribution = (Filter.getFloat("balance", args, 0f)!! + 100f) / 2f

        program.add("u_Count", GLFrameBufferWorker.INT1, count)
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, color1.colorToFloat4())
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, color2.colorToFloat4())
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, regularity)
        program.add("u_Distribution", GLFrameBufferWorker.FLOAT1, distribution)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed", args, 0f)!!)
        // Computes tan(PI/2 - p) with p in radians: p = PI/4 gives 1. The 0 fallback gives
        // tan(PI/2), which in double arithmetic is a very large finite value rather than infinity.
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, tan(PI / 2 - Filter.getFloat("perspective", args, 0f)!!).toFloat())
    }

    override fun requiresSourceBitmap(): Boolean {
        return false
    }

    override fun copy(): Filter {
        val filter = RosaceGL()
        copyChildren(filter)
        return filter
    }

    companion object {
        // generate an uid for this filter
        internal var uid = GLUtilities.generateUid()
        val TAG: String = RosaceGL::class.java.toString()

        /**
         * Leaves regularity, balance, seed and perspective at 0, so an unchanged filter sends
         * u_Distribution 50 and the large perspective value described above.
         */
        fun create(color1: Int, color2: Int, scale: Float): Filter {
            val filter = RosaceGL()
            filter.setArg("color1", color1)
            filter.setArg("color2", color2)

            // default arguments
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_scale", scale)
            filter.setArg("model_angle", 0f)
            filter.setArg("aspect_ratio", 1f)
            filter.setArg("count", 10f)
            filter.setArg("regularity", 0f)
            filter.setArg("balance", 0f)
            filter.setArg("random_seed", 0f)
            filter.setArg("perspective", 0f)

            return filter

        }
    }

}
