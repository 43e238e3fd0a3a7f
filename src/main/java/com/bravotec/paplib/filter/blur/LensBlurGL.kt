/*
 * Blurs the image in two GL passes: pass 0 runs the blur_lens_v shader and pass 1 runs
 * blur_lens_h, each read from a raw resource of the app. The pass handler decides how many passes
 * run and which source and uid each pass gets. completeProgram gives every pass the same uniforms:
 * radius, vignetting, hardness and a model matrix built from position, angle, scale and
 * sub_aspect_ratio. The radius read on pass 0 gates both passes, so a zero radius runs no pass.
 */
package com.bravotec.paplib.filter.blur

import android.renderscript.Matrix3f
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import kotlin.jvm.JvmStatic

class LensBlurGL : ImageGeomTransformGL() {
    override fun getName(): String = "blur_lens"

    override fun getProgramFileName(): String = "blur_lens_v"

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    override fun getPassHandler(): MultiPassHandler {
        return object : MultiPassHandler() {
            /**
             * Set only on pass 0 and read again on pass 1, so both passes agree on the radius. It
             * starts at 0 in each handler that getPassHandler returns.
             */
            var intensity: Float = 0.0f

            override fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext): String {
                val istr: InputStream
                // Pass 0 loads blur_lens_v and every later pass loads blur_lens_h. getIdentifier
                // resolves the name at run time in the raw folder of the app's package.
                if (pass == 0) {
                    val context = evalContext.context
                    istr = context.getResources().openRawResource(context.getResources().getIdentifier("blur_lens_v", "raw", context.getPackageName()))
                } else {
                    val context = evalContext.context
                    istr = context.getResources().openRawResource(context.getResources().getIdentifier("blur_lens_h", "raw", context.getPackageName()))
                }
                try {
                    return GLUtilities.getCodeFromInputStream(istr, evalContext)
                } catch (ex: IOException) {
                    throw RuntimeException("Could not load shader program for " + this@LensBlurGL.name)
                }

            }

            override fun getProgramUid(args: HashMap<String, Value>): Long {
                return if (pass == 0) uid else uid2
            }

            @Throws(EvalException::class)
            override fun passReady(args: HashMap<String, Value>): Boolean {
                if (pass == 0) {
                    intensity = getFloat("radius", args, 0f)
                }
                // Example: with radius 4 this returns true for passes 0 and 1 and false for pass
                // 2, so the blur ends after two passes. With radius 0 it returns false at once.
                return intensity != 0f && pass <= 1
            }
        }
    }

    override fun isIntensityBlendable(): Boolean = true

    @Throws(EvalException::class)
    public override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                        args: HashMap<String, Value>,
                                        outWidth: Float,
                                        outHeight: Float,
                                        evalContext: EvalContext) {
        val radius = getFloat("radius", args, 0f)
        val vignetting = getFloat("vignetting", args, 0f)
        val hardness = getFloat("hardness", args, 0f)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, radius)
        program.add("u_Vignetting", GLFrameBufferWorker.FLOAT1, vignetting)
        program.add("u_Hardness", GLFrameBufferWorker.FLOAT1, hardness)
        val subAspectRatio = getFloat("sub_aspect_ratio", args, 0f)
        // aspect = 1.05^sub_aspect_ratio, so 0 gives 1, 10 gives about 1.63 and negative values
        // give less than 1.
        val aspect = Math.pow(1.05, subAspectRatio.toDouble()).toFloat()
        val modelX = getFloat("model_x", args, 0f)
        val modelY = getFloat("model_y", args, 0f)
        val modelScale = getFloat("model_scale", args, 1f)
        val modelAngle = getFloat("model_angle", args, 0f)

        val modelTransform = Matrix3f()
        // Matrix3f post-multiplies, so the result is T·R·S: a point is scaled first, then rotated,
        // then moved by (model_x, model_y).
        modelTransform.translate(modelX, modelY)
        if (modelAngle != 0f) {
            // model_angle is in radians, but Matrix3f.rotate takes degrees, hence the factor
            // 180/π.
            modelTransform.rotate(modelAngle * 180 / Math.PI.toFloat())
        }
        // With aspect 1, the x scale is model_scale itself. With aspect 1.63, x is about
        // 1.24·model_scale and y (mainScale/aspect) about 0.76·model_scale, so x/y always equals
        // aspect.
        val mainScale = modelScale * 2.0f * aspect / (1.0f + aspect)
        modelTransform.scale(mainScale, mainScale / aspect)

        // doInverseModelTransform returns true below, so here u_ModelTransform gets the inverted
        // matrix.
        if (doInverseModelTransform()) {
            program.add("u_ModelTransform", GLFrameBufferWorker.MATRIX3, ImageTransformGL.inverse(modelTransform).array)
        } else {
            program.add("u_ModelTransform", GLFrameBufferWorker.MATRIX3, modelTransform.array)
        }
    }

    override fun doInverseModelTransform(): Boolean {
        return true
    }

    public override fun copy(): Filter {
        val result = LensBlurGL()
        copyChildren(result)
        return result
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        internal var uid2 = GLUtilities.generateUid()

        val TAG = LensBlurGL::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, radius: Float, scale: Float): Filter {
            val result = LensBlurGL()
            result.setArg("source", source)
            result.setArg("radius", radius)
            result.setArg("vignetting", 30.0f)
            result.setArg("hardness", 0.0f)
            result.setArg("model_x", 0.0f)
            result.setArg("model_y", 0.0f)
            result.setArg("model_angle", 0.0f)
            result.setArg("model_scale", scale)
            result.setArg("sub_aspect_ratio", 0.0f)
            return result
        }
    }
}
