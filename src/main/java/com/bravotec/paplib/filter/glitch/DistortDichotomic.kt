/*
 * Sets up a shader pass over a source filter that uploads count, mode, seed, regularity, a color,
 * a derived thickness and intensity as uniforms. Each uniform has a fallback for an absent key.
 * Its getProgramFileName and getName both return the dichotomic2 name. create writes every key
 * read here, with a model placement where only the scale comes from the caller, plus the caller's
 * intensity, thickness and regularity, then calls initLocusFields. The companion uid is shared by
 * all instances.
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

class DistortDichotomic : ImageGeomTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // Count is converted to a Float and sent as FLOAT1, like the float uniforms, unlike
        // DefectDichotomic.
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, Filter.getInt("count", args, 1).toFloat())
        program.add("u_Mode", GLFrameBufferWorker.INT1, Filter.getInt("mode", args, 0))
        program.add("u_Seed", GLFrameBufferWorker.FLOAT1, Filter.getFloat("random_seed", args, 0f))
        program.add("u_Regularity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("regularity", args, 100f))
        // A missing color1 uses the same fallback literal that create always writes, so both paths
        // send the same color.
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, Filter.getInt("color1", args, -0x1000000).colorToFloat4())
        // Thickness is squared and scaled by 0.01, so 10 becomes 1.0 and 50 becomes 25. The
        // uniform grows quadratically, and a negative thickness gives the same result as its
        // positive value.
        val thickness = Filter.getFloat("thickness", args, 0f)
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, thickness*thickness*0.01f)
        // Intensity falls back to the inherited defaultIntensity when the key is absent.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, defaultIntensity))
    }

    override fun getProgramFileName() = "glitch_distort_dichotomic2"

    override fun copy(): Filter {
        val r = DistortDichotomic()
        copyChildren(r)
        return r
    }

    override fun getName() = "glitch_distort_dichotomic2"

    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun isIntensityBlendable() = true

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = DistortDichotomic::class.java.toString()
        @JvmStatic
        fun create(source : Filter, intensity: Float, scale: Float, thickness: Float, regularity: Float) : Filter {
            val dichotomic = DistortDichotomic()
            dichotomic.setArg("source", source)
            dichotomic.setArg("model_x", 0f)
            dichotomic.setArg("model_y", 0f)
            dichotomic.setArg("model_angle", 0f)
            dichotomic.setArg("model_scale", scale)
            // Count is fixed at 1 here; completeProgram converts it to a Float before upload.
            dichotomic.setArg("count", 1)
            dichotomic.setArg("mode", 0)
            dichotomic.setArg("random_seed", 0f)
            dichotomic.setArg("regularity", regularity)
            dichotomic.setArg("thickness", thickness)
            dichotomic.setArg("intensity", intensity)
            dichotomic.setArg("color1", -0x1000000.toInt())
            dichotomic.initLocusFields()
            return dichotomic
        }
    }
}
