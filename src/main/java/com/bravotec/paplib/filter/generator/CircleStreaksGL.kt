/*
 * Configures a procedural circle-streaks generator drawn by the generator_circle_streaks shader
 * program. create fills the argument map with colors, transform values and tuning settings.
 * completeProgram turns the evaluated args into shader uniforms and inverts regularity on the way.
 * No source bitmap is required, and all instances share one program uid.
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

class CircleStreaksGL : ImageGeomTransformGL() {
    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG: String = CircleStreaksGL::class.java.toString()
        fun create(color1: Int, color2: Int, scale: Float, count: Int): Filter {
            val inst = CircleStreaksGL()

            val cyan = Color.argb(255, 0, 255, 255)
            inst.setArg("color1", color1)
            inst.setArg("color2", color2)

            inst.setArg("model_x", 0.0f)
            inst.setArg("model_y", 0.0f)
            inst.setArg("model_scale", scale)
            inst.setArg("model_angle", 0.0f)
            inst.setArg("aspect_ratio", 1.0f)

            inst.setArg("count", count)
            // Regularity is stored as a percentage and inverted into u_Variability in
            // completeProgram, so 50 here also yields 50 there.
            inst.setArg("regularity", 50.0f)

            // The key is spelled posterize_cout, and completeProgram reads the same spelling, so
            // both must change together.
            inst.setArg("posterize_cout", 256.0f)
            inst.setArg("color_variability", 80.0f)

            inst.setArg("radius", 30f)
            inst.setArg("radius_variability", 0.0f)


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
        val count = Filter.getInt("count", args, 1)
        // Maps regularity to variability as 100 minus the value: regularity 100 gives 0,
        // regularity 0 gives 100, and a missing key also gives 100.
        val regularity = 100.0f - Filter.getFloat("regularity", args, 0.0f)
        val posterizeCount = Filter.getFloat("posterize_cout", args, 256.0f)
        // Count is sent as an integer uniform (INT1), unlike the float settings around it.
        program.add("u_Count", GLFrameBufferWorker.INT1, count + 0)
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, color1.colorToFloat4())
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, color2.colorToFloat4())
        program.add("u_Variability", GLFrameBufferWorker.FLOAT1, regularity)
        program.add("u_PosterizeCount", GLFrameBufferWorker.FLOAT1, posterizeCount)
        // This fallback of 0 applies only when the key is absent; create stores color_variability
        // as 80.
        program.add("u_ColorVariability", GLFrameBufferWorker.FLOAT1, Filter.getFloat("color_variability", args, 0.0f))
        program.add("u_Radius", GLFrameBufferWorker.FLOAT1, Filter.getFloat("radius", args, 30.0f))
        program.add("u_RadiusVariability", GLFrameBufferWorker.FLOAT1, Filter.getFloat("radius_variability", args, 0.0f))
    }

    // Metadata
    override fun getName() = "circle_streaks_gl"

    override fun requiresSourceBitmap() = false
    override fun isIntensityBlendable() = true

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun getProgramFileName() = "generator_circle_streaks"

    override fun copy(): Filter {
        val inst = CircleStreaksGL()
        copyChildren(inst)
        return inst
    }
}
