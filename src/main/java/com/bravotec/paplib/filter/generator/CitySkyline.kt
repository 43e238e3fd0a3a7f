/*
 * Produces a procedural night city skyline with water reflections from the generator_city_skyline
 * shader. create sets four colors, view and model transforms, and scene settings. completeProgram
 * scales several of these into shader units and derives two extra uniforms, u_Lights and
 * u_Columns, from the random seed. The seed therefore drives both the seed uniform and these
 * brightness levels. No source bitmap is needed, and all instances share one program uid.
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
import kotlin.math.max
import kotlin.math.sin

class CitySkyline : ImageGeomTransformGL() {
    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG: String = CitySkyline::class.java.toString()
        fun create(count: Int, scale: Float): Filter {
            val inst = CitySkyline()

            // colors
            inst.setArg("color1", Color.argb(255, 255, 128, 50))  // streetlights
            inst.setArg("color2", Color.argb(255, 10, 25, 32))      // building color
            inst.setArg("color3", Color.argb(255, 10, 25, 32))    // Water color
            inst.setArg("color4", Color.argb(255, 128, 170, 220))  // Sky color

            // model & view
            inst.setArg("view_x", 0.0f)
            inst.setArg("view_y", 0.0f)
            inst.setArg("view_scale", 0.5f)
            // The view is turned by pi, half a turn, and zoomed to 0.5; completeProgram itself
            // reads none of these view or model keys.
            inst.setArg("view_angle", Math.PI.toFloat())

            inst.setArg("model_x", 0.0f)
            inst.setArg("model_y", 1.0f)
            inst.setArg("model_scale", scale)
            inst.setArg("model_angle", 0.0f)
            inst.setArg("aspect_ratio", 1.0f)

            inst.setArg("height", 50.0f)
            inst.setArg("random_seed", 0.0f)

            inst.setArg("blur", 0.0f)
            inst.setArg("reflectivity", 30.0f)

            inst.setArg("count", count)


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
        val color3 = Filter.getInt("color3", args, Color.BLACK)
        val color4 = Filter.getInt("color4", args, Color.WHITE)
        val height = Filter.getFloat("height", args, 50.0f)
        val count = Filter.getInt("count", args, 4)
        val seed = Filter.getFloat("random_seed", args, 0.0f)
        val reflectivity = Filter.getFloat("reflectivity", args, 0.0f)
        // Blur is floored at 0.01 before scaling, so blur 0 still sends 0.01 * 0.002 = 0.00002
        // rather than zero.
        val blur = max(0.01f, Filter.getFloat("blur", args, 0.0f))
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, color1.colorToFloat4())
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, color2.colorToFloat4())
        program.add("u_Color3", GLFrameBufferWorker.FLOAT4, color3.colorToFloat4())
        program.add("u_Color4", GLFrameBufferWorker.FLOAT4, color4.colorToFloat4())
        // Height is a percentage, so the default of 50 is sent as 0.5.
        program.add("u_Height", GLFrameBufferWorker.FLOAT1, height * 0.01)
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, count)
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, seed)
        program.add("u_Reflectivity", GLFrameBufferWorker.FLOAT1, reflectivity)
        program.add("u_Blur", GLFrameBufferWorker.FLOAT1, blur*0.002f)
        // Light and column intensities vary with the seed
        val time = seed.toDouble() - 12
        val light_freq = 0.3
        // At seed 0, sin(-3.6) is about 0.443, so lights is about 0.666 and u_Lights about 0.443.
        // The raw range is -0.2..1.0, and the clamp keeps it in 0..1 before squaring.
        val lights = max(0.0f, (sin(time*light_freq)*0.6 + 0.4).toFloat())
        program.add("u_Lights", GLFrameBufferWorker.FLOAT1, lights*lights)
        val col_freq = 0.7
        val scalea = 0.8
        val offseta = 0.2
        // The raw range is -0.6..1.0. At seed 0, sin(-8.4) is about -0.855, which gives about
        // -0.48; the clamp turns that into 0, so u_Columns is 0.
        val columns =  max(0.0f, (sin(time*col_freq)*scalea + offseta).toFloat())
        program.add("u_Columns", GLFrameBufferWorker.FLOAT1, columns*columns)
    }

    // Metadata
    override fun getName() = "generator_city_skyline"

    override fun requiresSourceBitmap() = false
    override fun isIntensityBlendable() = true

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun getProgramFileName() = "generator_city_skyline"

    override fun copy(): Filter {
        val inst = CitySkyline()
        copyChildren(inst)
        return inst
    }
}
