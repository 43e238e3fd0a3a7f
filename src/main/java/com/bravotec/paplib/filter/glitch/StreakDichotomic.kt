/*
 * Defines a streak glitch filter drawn by the GL program "glitch_streak_dichotomic". Its create
 * factory fixes the model position and angle at zero and takes intensity, scale, thickness and
 * regularity from the caller. completeProgram reads those values back together with count, mode,
 * seed and a color. It sends count and mode as integer uniforms and everything else as floats.
 */
package com.bravotec.paplib.filter.glitch

import android.graphics.Color
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class StreakDichotomic : ImageGeomTransformGL() {

    override fun isIntensityBlendable(): Boolean = true

    override fun copy(): Filter {
        val o = StreakDichotomic()
        copyChildren(o)
        return o
    }

    override fun getName(): String = "glitch_streak_dichotomic"

    override fun getProgramFileName(): String = "glitch_streak_dichotomic"

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        // count and mode are read with getInt, which matches create storing them as Int values.
        program.add("u_Count",GLFrameBufferWorker.INT1,getInt("count",args,1))
        program.add("u_Mode",GLFrameBufferWorker.INT1,getInt("mode",args,0))
        program.add("u_Seed",GLFrameBufferWorker.FLOAT1,getFloat("random_seed",args,0f))
        program.add("u_Regularity",GLFrameBufferWorker.FLOAT1,getFloat("regularity",args,100f))
        // The black default matches the color that create stores.
        program.add("u_Color1",GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1",args,Color.BLACK)))
        val thk = getFloat("thickness",args,0f)
        // Thickness is squared and then scaled down: 10 gives 1 and 50 gives 25. A negative value
        // gives the same result as its positive counterpart.
        program.add("u_Thickness",GLFrameBufferWorker.FLOAT1,thk*thk*0.01f)
        // When the intensity key is absent, the base class's default intensity is used instead of
        // a fixed number.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, super.getDefaultIntensity()))
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = StreakDichotomic::class.java.toString()

        @JvmStatic
        fun create(source : Filter, intensity: Float, scale: Float, thickness: Float, regularity: Float) : Filter {
            var f = StreakDichotomic()
            f.setArg("source", source)
            f.setArg("model_x",0f)
            f.setArg("model_y",0f)
            f.setArg("model_angle",0f)
            f.setArg("model_scale", scale)
            f.setArg("count",1)
            f.setArg("mode",0)
            f.setArg("random_seed",0f)
            f.setArg("regularity",regularity)
            f.setArg("thickness",thickness)
            f.setArg("intensity", intensity)
            f.setArg("color1",Color.BLACK)
            // Called last, after every argument above is set.
            f.initLocusFields()
            return f
        }
    }

}
