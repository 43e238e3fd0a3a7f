/*
 * Configures a GPU geometry-transform filter that draws the "shape_barcode" shader program over a
 * source filter. The static create factory stores the source, the shape parameters and a model
 * transform as named args. The model sits at the origin with no rotation and the caller's scale.
 * When the program is built, completeProgram reads those args back and uploads them as shader
 * uniforms. Every instance shares one program uid, so changing an argument changes only uniform
 * values, never which program is used.
 */
package com.bravotec.paplib.filter.shapes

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
import kotlin.jvm.JvmStatic

class BarCodeGL : ImageGeomTransformGL() {
    override fun copy(): Filter = BarCodeGL().also { copyChildren(it) }

    override fun getName(): String {
        return "shape_barcode"
    }

    override fun getProgramFileName(): String {
        return "shape_barcode"
    }

    /**
     * Returns the class-wide uid whatever the args hold, so every barcode filter maps to the same
     * program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {

        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, getFloat("thickness", args, 0f))
        // 0xffffffff.toInt() is -1, the packed ARGB value for opaque white, used when color1 or
        // color2 is absent.
        program.add("u_Color1",    GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, 0xffffffff.toInt())))
        program.add("u_Color2",    GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color2", args, 0xffffffff.toInt())))
        program.add("u_Mode",      GLFrameBufferWorker.FLOAT1, getInt("mode", args, 1))
        // random_seed falls back to 0, and create also stores 0, so the seed stays fixed unless
        // the arg is set later.
        program.add("u_Seed",      GLFrameBufferWorker.FLOAT1, getFloat("random_seed", args, 0f))
        program.add("u_Glow",      GLFrameBufferWorker.FLOAT1, getFloat("glow", args, 0f))
    }

    companion object {
        /**
         * Generated once when the companion initialises and shared by all instances; getProgramUid
         * hands it out unchanged.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG: String = BarCodeGL::class.java.toString()

        /**
         * color2 is fully transparent, with every ARGB channel 0. initLocusFields runs last, after
         * every arg including the model fields has been set.
         */
        @JvmStatic fun create(source: Filter,
                             thickness: Float,
                             glow: Float,
                             scale: Float,
                             color: Int,
                             mode: Float): Filter {
            val gl = BarCodeGL()

            gl.setArg("source",         source)
            gl.setArg("thickness",      thickness)
            gl.setArg("glow",           glow)
            gl.setArg("model_x",        0f)
            gl.setArg("model_y",        0f)
            gl.setArg("model_scale",    scale)
            gl.setArg("model_angle",    0f)
            gl.setArg("color1",         color)
            gl.setArg("color2",         Color.argb(0, 0, 0, 0))
            gl.setArg("random_seed",    0f)
            gl.setArg("mode",           mode)
            gl.initLocusFields()

            return gl
        }
    }
}
