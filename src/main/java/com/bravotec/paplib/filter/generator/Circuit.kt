/*
 * Sets up a procedural circuit-pattern generator rendered by the generator_circuit shader. create
 * stores colors, model transform values and pattern settings as args. completeProgram reads them
 * back, reshapes count, balance and perspective, and binds them as uniforms. Every instance
 * reports the same class-wide program uid and needs no source bitmap.
 */
package com.bravotec.paplib.filter.generator

import android.graphics.Color
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap
import kotlin.math.tan

class Circuit : ImageGeomTransformGL() {
    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG: String = Circuit::class.java.toString()
        fun create(color1: Int, color2: Int, scale: Float): Filter {
            val inst = Circuit()

            inst.setArg("color1", color1)
            inst.setArg("color2", color2)

            inst.setArg("model_x", 0.0f)
            inst.setArg("model_y", 0.0f)
            inst.setArg("model_scale", scale)
            inst.setArg("model_angle", 0.0f)
            inst.setArg("aspect_ratio", 1.0f)

            inst.setArg("count", 10.0f)
            inst.setArg("regularity", 0.0f)
            inst.setArg("roundedness", 50.0f)
            inst.setArg("thickness", 50.0f)
            // Balance 0 is the midpoint of its -100..100 range and becomes u_Distribution 50.
            inst.setArg("balance", 0.0f)
            inst.setArg("random_seed", 0.0f)
            inst.setArg("perspective", 0.0f)


            return inst
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        val color1 = Filter.getInt("color1", args, Color.BLACK)
        val color2 = Filter.getInt("color2", args, Color.WHITE)
        // The shader receives one less than the stored count: count 10 becomes u_Count 9, and a
        // missing key gives 0.
        val count = -1 + Filter.getInt("count", args, 1)
        val regularity = Filter.getFloat("regularity", args, 0.0f)
        // Balance in [-100, 100] is mapped to a distribution in [0, 100]
        var balance = Filter.getFloat("balance", args, 0.0f)
        // Worked values: -100 maps to 0, 0 to 50 and 100 to 100.
        balance = (balance + 100.0f)/2.0f

        program.add("u_Count", GLFrameBufferWorker.INT1, count)
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, color1.colorToFloat4())
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, color2.colorToFloat4())
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, regularity)
        program.add("u_Distribution", GLFrameBufferWorker.FLOAT1, balance)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed", args, 0.0f))
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("thickness", args, 50.0f))
        // Roundedness falls back to 0 when missing, even though create stores 50.
        program.add("u_Roundedness", GLFrameBufferWorker.FLOAT1, Filter.getFloat("roundedness", args, 0.0f))
        // Perspective is taken as an angle in radians and turned into the tangent of its
        // complement. Perspective 0 gives tan of pi/2, a very large value around 1.6e16, and the
        // result shrinks toward 0 as the angle nears pi/2.
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, tan(Math.PI/2 - Filter.getFloat("perspective", args, 0.0f)).toFloat())
    }

    // Metadata
    override fun getName() = "generator_circuit"

    override fun requiresSourceBitmap() = false
    override fun isIntensityBlendable() = true

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun getProgramFileName() = "generator_circuit"

    override fun copy(): Filter {
        val inst = Circuit()
        copyChildren(inst)
        return inst
    }
}
