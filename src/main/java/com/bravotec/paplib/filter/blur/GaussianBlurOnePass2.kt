/*
 * Renders a blurred copy of the source bitmap with a single GPU shader run. eval turns the args
 * into shader uniforms: output size, a view transform, a texture fit transform, aspect ratio and
 * intensity. It runs the program in tiles through GLFrameBufferWorker into a bitmap and passes
 * that to postProcess. A failed run is rethrown as cancellation or as EvalException.
 */
package com.bravotec.paplib.filter.blur

import android.graphics.Bitmap
import com.bravotec.gui.FluidSelector
import com.bravotec.paplib.engine.Task
import com.bravotec.paplib.engine.TaskCanceledException
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.Chrono
import com.bravotec.util.Crash
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import com.bravotec.util.Generator
import com.bravotec.util.Log
import java.util.HashMap

class GaussianBlurOnePass2 : ImageTransformGL() {

    override fun getName(): String {
        return "quasi_gaussian_blur_1pass"
    }

    override fun copy(): Filter {
        val filter = GaussianBlurOnePass2()
        copyChildren(filter)
        return filter
    }

    override fun isBlendable(): Boolean {
        return true
    }

    override fun isIntensityBlendable(): Boolean {
        return false
    }

    override fun getProgramFileName(): String {
        return "blur_quasi_gaussian2"
    }

    /**
     * The same companion uid is returned whatever the args hold, so every instance and argument
     * set reports one program identity.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return GaussianBlurOnePass2.uid
    }

    override fun eval(task: Task?, source: Bitmap?, sx: Float, sy: Float, args: HashMap<String, Value>,
                      sha1sig: String, evalContext: EvalContext): Bitmap
    {
        if (LOG) Log.d(TAG, "GLTIME --------------------------------")
        val chrono: Chrono? = if (LOG) Chrono("ImageGeomTransformGL:prep") else null

        if (LOG) chrono!!.setPrefix("GLTIME ")
        GLFrameBufferWorker.start(evalContext.context)

        // The shader text comes from getProgramFileName through a Generator lambda instead of
        // being read here, and the companion uid is then attached to the program.
        val program = GLFrameBufferWorker.DefaultProgram(Generator<String> { this.getProgramStringFromFile(evalContext, this.getProgramFileName()) })
        program.uid = uid

        // With a null source both sizes become -1, so the aspect ratio is -1/-1 = 1, no texture is
        // bound, and runProgram3 is asked for a -1 by -1 output.
        val outWidth = source?.width ?: -1
        val outHeight = source?.height ?: -1
        // Example: a 1200x800 source gives 1200/800 = 1.5.
        val outAspectRatio = outWidth.toFloat() / outHeight.toFloat()

        program.add("u_outDim", GLFrameBufferWorker.FLOAT2, floatArrayOf(outWidth.toFloat(), outHeight.toFloat()))
        val viewX = Filter.getFloat("view_x", args, 0.0f)
        val viewY = Filter.getFloat("view_y", args, 0.0f)
        val viewZoom = Filter.getFloat("view_scale", args, 1.0f)
        val viewAngle = Filter.getFloat("view_angle", args, 0.0f)
        // The view transform is built from view_x, view_y, view_scale and view_angle, defaulting
        // to 0, 0, 1 and 0.
        val view = ImageTransformGL.Companion.getTransform(viewX, viewY, viewZoom, viewAngle)
        program.add("u_ViewTransform", GLFrameBufferWorker.MATRIX3, view.array)

        if (source != null) {
            val texX = Filter.getFloat("tex_x", args, 0.0f)
            val texY = Filter.getFloat("tex_y", args, 0.0f)
            val texZoom = Filter.getFloat("tex_scale", args, 1.0f)
            val texAngle = Filter.getFloat("tex_angle", args, 0.0f)
            // The output aspect ratio is passed for both ratio arguments, so the fit maps the
            // texture onto an output of the same proportions, shifted, scaled and turned by the
            // tex_* args.
            val tex = ImageTransformGL.Companion.getFitTransform(outAspectRatio, outAspectRatio, texX, texY, texZoom, texAngle)
            program.addTexture(0, source, tex.array)
        }
        program.add("u_AspectRatio", GLFrameBufferWorker.FLOAT1, outAspectRatio)
        // If no intensity arg is set, 0 is used.
        val intensity = Filter.getFloat("intensity", args, 0.0f)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)

        if (LOG) chrono!!.start("ImageGeomTransformGL:runProgram")
        // Use smaller tiles while the user is still changing values
        val tileSize = if (System.currentTimeMillis() - FluidSelector.timeOfLastValueChange > 2000) this.tileSize else this.tileSize / 2
        // Tiles are 512 pixels, or 512/2 = 256 within 2000 ms of the last selector change. The
        // instance hashCode string is the key passed with this run.
        val result = GLFrameBufferWorker.runProgram3(evalContext.task, Integer.toString(this.hashCode()), program, outWidth, outHeight, tileSize, GLFrameBufferWorker.RunMode.BITMAP)
        if (LOG) chrono!!.start()
        if (LOG) chrono!!.logAll(TAG)
        // Cancellation is rethrown before Crash logging, so it is never logged. Other throwables
        // are logged, then rethrown if they are EvalException or replaced by a plain one.
        if (result.throwable != null) {
            if (result.throwable is TaskCanceledException) {
                throw (result.throwable as TaskCanceledException)
            }
            Crash.logException(result.throwable)
            if (result.throwable is EvalException) {
                throw (result.throwable as EvalException)
            }
            throw EvalException()
        }
        // A null from postProcess becomes an EvalException, so eval never returns null.
        return postProcess(task, result.bitmap, args, evalContext) ?: throw EvalException()
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String,
            Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        TODO("not implemented")
    }

    /**
     * The base tile size is fixed at 512, and eval halves it while values are changing.
     */
    val tileSize: Int
        get() {
            return 512
        }

    companion object {
        val TAG = GaussianBlurOnePass::class.java.toString()

        /**
         * Generated once when the companion is initialised and shared by every instance.
         */
        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, intensity: Float): Filter {
            val pass = GaussianBlurOnePass2()
            pass.setArg("source", source)
            pass.setArg("intensity", intensity)
            return pass
        }
    }
}
