/*
 * Applies a ripple distortion to a bitmap by running the distort_ripples shader on the GPU. eval
 * reads size, offset and intensity and builds a texture matrix from the bitmap's aspect ratio. It
 * binds these as the texture and uniforms of a DefaultProgram and hands that to
 * GLFrameBufferWorker.runProgram, which returns either an output bitmap or a throwable. When LOG
 * is true, a Chrono times the preparation and run steps and logs them.
 */
package com.bravotec.paplib.filter.distort

import android.graphics.Bitmap
import android.renderscript.Matrix3f
import com.bravotec.paplib.engine.Task
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageTransform
import com.bravotec.paplib.filter.Value
import com.bravotec.util.Chrono
import com.bravotec.util.Files
import com.bravotec.util.GLFrameBuffer
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import com.bravotec.util.Generator
import com.bravotec.util.Log
import java.io.IOException
import java.util.HashMap

class RipplesGLOld : ImageTransform() {

    /**
     * Enables GLTIME logging and timing in eval; it is off by default.
     */
    internal var LOG: Boolean = false

    val defaultIntensity: Float
        get() = 50f

    /**
     * Runs the ripple shader over [source].
     */
    @Throws(EvalException::class)
    override fun eval(
        task: Task?, source: Bitmap, sx: Float, sy: Float,
        args: HashMap<String, Value>, sha1sig: String, evalContext: EvalContext
    ): Bitmap {
        if (LOG) {
            Log.d(TAG, "GLTIME --------------------------------")
        }
        // chrono1 exists only when LOG is set, and each later !! use sits behind the same flag.
        val chrono1: Chrono? = if (LOG) Chrono("ripple:prep") else null
        if (LOG) {
            chrono1!!.setPrefix("GLTIME ")
        }
        // Defaults are size 0.75, offset (0, 0) and intensity defaultIntensity, which is 50.
        val size: Float = Filter.getFloat("size", args, 0.75f)
        val x: Float = Filter.getFloat("x", args, 0f)
        val y: Float = Filter.getFloat("y", args, 0f)
        val intensity = Filter.getFloat("intensity", args, defaultIntensity)
        val width = source.width
        val height = source.height
        if (LOG) Log.d(
            TAG,
            "****** " + javaClass.simpleName + " EVAL " + width + " " + height
        )

        // Setup the matrix to fit the bitmap in the viewport, plus a width adjust to counter stretch
        val ratio = source.width.toFloat() / source.height
        // For a 2000x1000 source, ratio is 2, so the scale is (0.25, 0.5) followed by a translate
        // of (2, 1).
        val matrix = Matrix3f()
        matrix.scale(0.5f / ratio, 0.5f)
        matrix.translate(ratio, 1.0f)
        val xscl = Math.min(1.0f, ratio / (width.toFloat() / height))
        matrix.scale(xscl, xscl)

        val m = matrix.array
        // The shader text is read only when the Generator is invoked, and a failed read surfaces
        // as a RuntimeException, not an EvalException.
        val program = GLFrameBufferWorker.DefaultProgram(Generator {
            val resources = evalContext.context.resources
            val stream = resources.openRawResource(
                resources.getIdentifier(
                    "distort_ripples",
                    "raw",
                    evalContext.context.packageName
                )
            )
            try {
                Files.inputStreamToString(stream)
            } catch (e: IOException) {
                throw RuntimeException("Could not load shader program for " + name)
            }
        })

        // uid lives in the companion, so every instance uses the same program id.
        program.setUid(uid)

        // Texture unit 0 is the source with matrix m; each uniform name here must match one
        // declared in the shader.
        program.addTexture(0, source, m)
        program.add("u_Offset", GLFrameBufferWorker.FLOAT2, floatArrayOf(x, y))
        program.add("u_Scale", GLFrameBufferWorker.FLOAT1, size)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)

        if (LOG) chrono1!!.start("ripple:runProgram")
        // This instance's hashCode, as a string, is the key passed to runProgram.
        val r: GLFrameBufferWorker.Result = GLFrameBufferWorker.runProgram(
            evalContext.task, this.hashCode().toString(), program, width, height
        )
        if (LOG) chrono1!!.start()
        if (LOG) chrono1!!.logAll(TAG)
        // An EvalException from the worker is rethrown unchanged; any other throwable is replaced
        // by a bare EvalException.
        if (r.throwable != null) {
            val e = r.throwable
            if (e is EvalException) throw e
            throw EvalException()
        }
        val ret = r.bitmap
        return ret
    }

    public override fun copy(): Filter {
        val ret: Filter = RipplesGLOld()
        copyChildren(ret)
        return ret
    }

    override fun getName(): String {
        return "RipplesGL"
    }

    override fun isBlendable(): Boolean = true

    companion object {
        val TAG: String = RipplesGLOld::class.java.toString()

        /**
         * Wraps each number in a Constant so that eval's Filter.getFloat lookups find size, x, y
         * and intensity under those keys.
         */
        fun create(source: Filter, tx: Float, ty: Float, scale: Float, intensity: Float, balance: Float): Filter = RipplesGLOld().apply {
            setArg("source", source)
            setArg("size", Constant(scale))
            setArg("x", Constant(tx))
            setArg("y", Constant(ty))
            setArg("intensity", Constant(intensity))
            setArg("dampening", Constant(balance))
        }

        internal var glFrameBuffer = GLFrameBuffer()

        internal var uid = GLUtilities.generateUid()
    }
}
