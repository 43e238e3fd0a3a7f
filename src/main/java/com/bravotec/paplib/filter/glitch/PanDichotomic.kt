/*
 * Configures a GPU filter that runs the glitch_pan_dichotomic program through the
 * ImageGeomTransformGL base. The filter carries two placement sets: the model_ args handled by the
 * base class, and a separate x, y and scale that completeProgram packs into a 3x3 u_panTransform
 * matrix. create fixes count at 1, mode at 0 and a zero seed, takes intensity, model scale,
 * thickness and regularity from the caller, and then calls initLocusFields. completeProgram turns
 * those args into int, float, colour and matrix uniforms.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class PanDichotomic() : ImageGeomTransformGL() {

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = PanDichotomic::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, scale: Float, thickness: Float, regularity: Float): Filter {
            val dichotomic = PanDichotomic()
            dichotomic.setArg("source", source)
            dichotomic.setArg("model_x", 0f)
            dichotomic.setArg("model_y", 0f)
            dichotomic.setArg("model_angle", 0f)
            dichotomic.setArg("model_scale", scale)
            dichotomic.setArg("x", 0f)
            dichotomic.setArg("y", 0f)
            dichotomic.setArg("scale", 1f)
            // count and mode are stored as Int, matching the getInt reads that send them as INT1
            // uniforms.
            dichotomic.setArg("count", 1)
            dichotomic.setArg("mode", 0)
            dichotomic.setArg("random_seed", 0f)
            dichotomic.setArg("regularity", regularity)
            dichotomic.setArg("thickness", thickness)
            dichotomic.setArg("intensity", intensity)
            dichotomic.setArg("color1", 0xff000000.toInt())
            dichotomic.initLocusFields()
            return dichotomic
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Count", GLFrameBufferWorker.INT1, getInt("count", args, 1))
        program.add("u_Mode", GLFrameBufferWorker.INT1, getInt("mode", args, 0))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, getFloat("regularity", args, 100f))
        val col1 = getInt("color1", args, 0xff000000.toInt())
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(col1))
        // Thickness is squared and multiplied by 0.01 before upload, so 10 becomes 1.0 and 5
        // becomes 0.25. A negative value gives the same result as its positive.
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, getFloat("thickness", args, 0f).let { it * it * 0.01f })
        // The fallback here is defaultIntensity from the base class rather than a literal.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, defaultIntensity))
        val x = getFloat("x", args, 0f)
        val y = getFloat("y", args, 0f)
        val s = getFloat("scale", args, 1f)
        // The last argument to getTransform is fixed at 0, so only x, y and s come from the args.
        program.add("u_panTransform", GLFrameBufferWorker.MATRIX3, ImageTransformGL.getTransform(x, y, s, 0f).array)
    }

    override fun getProgramFileName(): String = "glitch_pan_dichotomic"

    override fun copy(): Filter {
        val c = PanDichotomic()
        super.copyChildren(c)
        return c
    }

    override fun getName(): String = "glitch_pan_dichotomic"

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun isIntensityBlendable(): Boolean = true
}
