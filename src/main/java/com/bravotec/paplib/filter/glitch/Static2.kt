/*
 * Defines a second static glitch filter, drawn with the GL program "glitch_static2", that takes a
 * color scheme number instead of a color and turns off the inverse model transform. The create
 * factory seeds every argument that completeProgram reads. completeProgram remaps several of them
 * nonlinearly before sending them as float uniforms, so a stored argument and the value the shader
 * receives are not the same number.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.util.HashMap

class Static2 : ImageGeomTransformGL() {

    override fun getProgramFileName(): String = "glitch_static2"

    override fun doInverseModelTransform(): Boolean = false

    override fun isIntensityBlendable(): Boolean = true

    override fun copy(): Filter {
        val o = Static2()
        copyChildren(o)
        return o
    }

    override fun getName(): String = "glitch_static2"

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun mirrorTexture(): Boolean = false

    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        program.add("u_ColorScheme",GLFrameBufferWorker.FLOAT1,getFloat("color_scheme",args,0f))
        // Same inversion as in Static: regularity 100 gives 0 and regularity 0 gives 100.
        program.add("u_Variability",GLFrameBufferWorker.FLOAT1,100 - getFloat("regularity",args,100f))
        program.add("u_Intensity",GLFrameBufferWorker.FLOAT1,getFloat("intensity",args,100f))
        program.add("u_Seed",GLFrameBufferWorker.FLOAT1,getFloat("random_seed",args,0f))
        program.add("u_Mode",GLFrameBufferWorker.FLOAT1,getFloat("mode",args,0f))
        program.add("u_Balance",GLFrameBufferWorker.FLOAT1,getFloat("balance",args,0f))
        // Takes the square root of the percentage and stretches it to -1..1. Coverage 0 gives -1,
        // 50 gives sqrt(0.5)*2-1 ≈ 0.414, and 100 gives 1. The final arithmetic is done in Double.
        program.add("u_Coverage",GLFrameBufferWorker.FLOAT1,Math.pow(0.01*getFloat("coverage",args,0f),0.50).toFloat()*2.0-1)
        // Exponential in the argument, 1.03^-x: 0 gives 1, 10 gives about 0.744, and negative
        // values give more than 1.
        program.add("u_SubAspectRatio",GLFrameBufferWorker.FLOAT1,Math.pow(1.03,-getFloat("sub_aspect_ratio",args,0f).toDouble()).toFloat())
        program.add("u_Brightness",GLFrameBufferWorker.FLOAT1,getFloat("brightness",args,0f))
        val contrast = getFloat("contrast",args,0f)
        // Piecewise mapping. Negative contrast falls linearly toward 0, so -50 gives 0.5 and -100
        // gives 0. Zero or positive contrast grows quadratically from 1, so 100 gives 11. Both
        // branches meet at 1 when contrast is 0.
        program.add("u_Contrast",GLFrameBufferWorker.FLOAT1,if (contrast<0) (contrast+100)/100 else contrast*contrast/1000+1)
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = Static2::class.java.toString()

        @JvmStatic
        fun create(source : Filter, scale: Float, tx: Float, ty: Float) : Filter {
            var f = Static2()
            f.setArg("source", source)
            f.setArg("model_x", tx)
            f.setArg("model_y",ty)
            f.setArg("model_scale", scale)
            f.setArg("model_angle", 0f)
            f.setArg("random_seed",0f)
            // Regularity 100 makes u_Variability start at 0, the opposite of what Static's factory
            // sets up.
            f.setArg("regularity",100f)
            f.setArg("intensity",50f)
            f.setArg("mode",0f)
            f.setArg("balance",0f)
            f.setArg("brightness",0f)
            f.setArg("contrast",0f)
            f.setArg("color_scheme",0f)
            f.setArg("sub_aspect_ratio",0f)
            f.setArg("coverage",50f)
            f.initLocusFields()
            return f
        }
    }

}
