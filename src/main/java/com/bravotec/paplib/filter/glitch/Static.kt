/*
 * Defines a glitch filter that draws its source through the GL program "glitch_static", while the
 * ImageGeomTransformGL base handles the model position, scale and angle. The create factory stores
 * the source and the starting arguments in the filter's argument map. At render time
 * completeProgram reads those arguments back, falls back to its own default for any missing key,
 * and turns them into shader uniforms.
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

class Static : ImageGeomTransformGL() {

    override fun getProgramFileName(): String = "glitch_static"

    override fun supplyInverseModelTransform(): Boolean = true

    override fun doInverseModelTransform(): Boolean = true

    override fun isIntensityBlendable(): Boolean = true

    override fun copy(): Filter {
        val o = Static()
        copyChildren(o)
        return o
    }

    override fun getName(): String = "glitch_static"

    /**
     * Returns the single id generated for the class, whatever the args hold, so every Static
     * instance reports the same program id.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun mirrorTexture(): Boolean = false

    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        // A missing color1 falls back to a fully transparent color, and create never sets it, so
        // that default applies until a caller stores one.
        program.add("u_Color",GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1",args,Color.argb(0,0,0,0))))
        // The uniform is regularity inverted: the default regularity of 100 gives 0, while create
        // stores regularity 0, which gives 100.
        program.add("u_Variability",GLFrameBufferWorker.FLOAT1,100 - getFloat("regularity",args,100f))
        program.add("u_Intensity",GLFrameBufferWorker.FLOAT1,getFloat("intensity",args,100f))
        program.add("u_Seed",GLFrameBufferWorker.FLOAT1,getFloat("random_seed",args,0f))
        program.add("u_Thickness",GLFrameBufferWorker.FLOAT1,getFloat("thickness",args,0f))
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = Static::class.java.toString()

        @JvmStatic
        fun create(source : Filter, scale: Float, tx: Float, ty: Float) : Filter {
            var f = Static()
            f.setArg("source", source)
            f.setArg("model_x", tx)
            f.setArg("model_y",ty)
            f.setArg("model_scale", scale)
            f.setArg("model_angle", 0f)
            f.setArg("random_seed",0f)
            f.setArg("regularity",0f)
            // Intensity starts at 50, although completeProgram would use 100 if the key were
            // absent.
            f.setArg("intensity",50f)
            f.setArg("thickness",0f)
            // Called last, once every argument above is in place.
            f.initLocusFields()
            return f
        }
    }

}
