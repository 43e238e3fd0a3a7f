/*
 * Builds a GPU image filter that runs the glitch_multisine_offset program through the
 * ImageGeomTransformGL base. The companion's create stores source, intensity, a zero dispersion
 * and the model position, scale and a zero angle as named args. At render time completeProgram
 * reads intensity and dispersion back into float uniforms and binds a source2 bitmap as texture 1,
 * but only when one exists. The class keeps no fields of its own, so copy just hands a fresh
 * instance to copyChildren.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class MultisineOffsetGL() : ImageGeomTransformGL() {

    companion object {
        /**
         * Generated once per class and returned by getProgramUid whatever the args, so every
         * instance shares one program identity.
         */
        internal var uid = GLUtilities.generateUid()
        val TAG = MultisineOffsetGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity: Float, tx: Float, ty: Float, scale: Float): Filter {
            val gl = MultisineOffsetGL()
            gl.setArg("source", source)
            gl.setArg("intensity", intensity)
            gl.setArg("dispersion", 0f)
            gl.setArg("model_x", tx)
            gl.setArg("model_y", ty)
            gl.setArg("model_scale", scale)
            gl.setArg("model_angle", 0f)
            return gl
        }
    }

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float,
                                 outHeight: Float,
                                 evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0.0f))
        program.add("u_Dispersion", GLFrameBufferWorker.FLOAT1, getFloat("dispersion", args, 0.0f))
        // The width is converted to Float before dividing so the aspect keeps its fraction: a
        // 1920x1080 source2 gives 1.78 rather than 1. That ratio is compared with outWidth /
        // outHeight to build the fit transform. Without source2, no second texture is added.
        getBitmap("source2", args, null)?.let { img ->
            program.addTexture(1, img,
                    ImageTransformGL.getFitTransform(img.width.toFloat() / img.height, outWidth / outHeight,0f,0f,1f,0f).array)
        }
    }

    override fun getProgramFileName(): String = "glitch_multisine_offset"

    override fun copy(): Filter {
        val c = MultisineOffsetGL()
        super.copyChildren(c)
        return c
    }

    override fun getName(): String = "glitch_multisine_offset"

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun isIntensityBlendable(): Boolean = true
}
