/*
 * Configures a GPU filter that runs the glitch_oscilloscope program through the
 * ImageGeomTransformGL base. create writes every tunable value into the named-arg map, mostly as
 * zeros, and then calls initLocusFields once the args are in place. completeProgram later reads
 * the args back, sending the floats as FLOAT1 uniforms and the two packed Int colours as FLOAT4
 * uniforms through colorToFloat4. All instances share one uid, and the class returns true from
 * supplyInverseModelTransform.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class Oscilloscope() : ImageGeomTransformGL() {

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = Oscilloscope::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, color1: Int, color2: Int, intensity: Float, thickness: Float): Filter {
            val oscilloscope = Oscilloscope()
            oscilloscope.setArg("source", source)
            oscilloscope.setArg("intensity", intensity)
            oscilloscope.setArg("color1", color1)
            oscilloscope.setArg("color2", color2)
            oscilloscope.setArg("smoothing", 0f)
            oscilloscope.setArg("thickness", thickness)
            oscilloscope.setArg("length", 1f)
            oscilloscope.setArg("model_angle", 0f)
            oscilloscope.setArg("phase", 0f)
            oscilloscope.setArg("vignetting", 0f)
            oscilloscope.setArg("brightness", 0f)
            oscilloscope.setArg("contrast", 0f)
            oscilloscope.setArg("scanlines", 0f)
            // Runs after the setArg calls above, once the arg map is filled.
            oscilloscope.initLocusFields()
            return oscilloscope
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // The third argument to each getter is the value passed for a missing arg. These do not
        // all match what create stores: intensity falls back to 20 here, and phase falls back to 1
        // against the 0 set by create.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 20.0f))
        program.add("u_Smoothing", GLFrameBufferWorker.FLOAT1, getFloat("blur", args, 0.0f))
        program.add("u_Step", GLFrameBufferWorker.FLOAT1, getFloat("length", args, 1.0f))
        program.add("u_Phase", GLFrameBufferWorker.FLOAT1, getFloat("phase", args, 1.0f))
        program.add("u_Brightness", GLFrameBufferWorker.FLOAT1, getFloat("brightness", args, 0.0f))
        program.add("u_Contrast", GLFrameBufferWorker.FLOAT1, getFloat("contrast", args, 0.0f))
        program.add("u_Vignetting", GLFrameBufferWorker.FLOAT1, getFloat("vignetting", args, 0.0f))
        program.add("u_Scanlines", GLFrameBufferWorker.FLOAT1, getFloat("scanlines", args, 0.0f))
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, getFloat("thickness", args, 10.0f))
        // The ARGB literals are Long in Kotlin because they exceed Int.MAX_VALUE, so toInt() wraps
        // them into the signed Int that the colour args hold.
        val col1 = getInt("color1", args, 0xff000000.toInt())
        val col2 = getInt("color2", args, 0xffffffff.toInt())
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(col1))
        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(col2))
    }

    override fun getProgramFileName(): String = "glitch_oscilloscope"

    override fun copy(): Filter {
        val c = Oscilloscope()
        super.copyChildren(c)
        return c
    }

    override fun getName(): String = "glitch_oscilloscope"
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid
    override fun isIntensityBlendable(): Boolean = true
    /**
     * Among the filters in this package shown here, only this class and PerColorStreak return
     * true.
     */
    override fun supplyInverseModelTransform() = true
}
