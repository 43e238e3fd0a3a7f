/*
 * Configures the "depth_planes" GL program as a blendable geometric transform. completeProgram
 * sends intensity and dampening as float uniforms. When a "source2" bitmap is supplied, it also
 * binds that bitmap as texture unit 1, with a transform that fits the bitmap's aspect ratio to the
 * output's. The companion create builds a ready instance whose translation goes to the model and
 * whose scale goes to the view.
 */
package com.bravotec.paplib.filter.perspective

import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

class PlanesGL : ImageGeomTransformGL() {
    override fun getName(): String
        = "planes_gl"

    override fun getProgramFileName(): String
        = "depth_planes"

    override fun isIntensityBlendable(): Boolean
        = true

    override fun copy(): Filter {
        val f = PlanesGL()
        super.copyChildren(f)
        return f
    }

    /**
     * The uid is generated once in the companion, so every instance returns the same value
     * whatever args are passed.
     */
    override fun getProgramUid(args:HashMap<String,Value>): Long {
        return uid;
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args:HashMap<String,Value>,
                                 outWidth:Float,
                                 outHeight:Float,
                                 evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, Filter.getFloat("intensity", args, defaultIntensity))
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, Filter.getFloat("dampening", args, 0f))

        // Texture 1 is bound only when "source2" resolves to a bitmap; otherwise no second texture
        // is added. For example, a 400x300 bitmap gives a ratio of 1.333, which is fitted against
        // outWidth / outHeight.
        val b = Filter.getBitmap("source2", args, null)
        if (b!=null) {
            val ratio = b.width.toFloat()/b.height
            program.addTexture(1, b,
                    ImageTransformGL.getFitTransform(ratio, outWidth / outHeight, 0f, 0f, 1f, 0f).array)
        }
    }

    override fun supplyInverseModelTransform(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity:Float) : Filter {
            val f = PlanesGL()

            f.setArg("source", source)
            f.setArg("model_scale", Constant(1))
            f.setArg("model_x", Constant(tx))
            f.setArg("model_y", Constant(ty))
            f.setArg("view_scale", Constant(scale))
            f.setArg("view_x", Constant(0f))
            f.setArg("view_y", Constant(0f))
            f.setArg("view_angle", Constant(0f))

            f.setArg("intensity", Constant(intensity))
            f.setArg("dampening", Constant(0f))

            return f
        }

        internal var uid: Long = GLUtilities.generateUid()
        val TAG: String = PlanesGL::class.java.toString()
    }
}
