/*
 * Blurs the source bitmap in two GPU runs: a vertical shader pass, then a horizontal one. The
 * vertical pass runs in TEXTURE mode, so its result stays on the GPU as a texture id instead of a
 * bitmap. The horizontal pass then binds that texture as its input and renders the final bitmap,
 * which goes through postProcess. The passes must run in this order because the second program
 * needs the first run's texture id. Each pass carries its own companion uid. Both passes share the
 * output size, tile size and intensity, and both handle errors the same way.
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

class GaussianBlurTwoPass2 : ImageTransformGL() {

    override fun getName(): String {
        return "quasi_gaussian_blur_2pass2"
    }

    override fun copy(): Filter {
        val filter = GaussianBlurTwoPass2()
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

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        // Only the vertical pass's uid is reported here, whatever the args hold.
        return uidV
    }

    override fun eval(task: Task?, source: Bitmap?, sx: Float, sy: Float, args: HashMap<String, Value>,
                      sha1sig: String, evalContext: EvalContext): Bitmap
    {
        if (LOG) Log.d(TAG, "GLTIME --------------------------------")
        val chrono: Chrono? = if (LOG) Chrono("ImageGeomTransformGL:prep") else null

        if (LOG) chrono!!.setPrefix("GLTIME ")
        GLFrameBufferWorker.start(evalContext.context)

        // vertical
        val programV = GLFrameBufferWorker.DefaultProgram(Generator<String> { this.getProgramStringFromFile(evalContext, "blur_quasi_gaussian_v") })

        // The vertical program gets uidV; the horizontal one later gets its own uidH.
        programV.uid = uidV

        // A null source gives -1 for both sizes, an aspect ratio of 1, and no bound texture in the
        // first pass.
        val outWidth = source?.width ?: -1
        val outHeight = source?.height ?: -1
        val outAspectRatio = outWidth.toFloat() / outHeight.toFloat()

        programV.add("u_outDim", GLFrameBufferWorker.FLOAT2, floatArrayOf(outWidth.toFloat(), outHeight.toFloat()))
        val viewX = Filter.getFloat("view_x", args, 0.0f)
        val viewY = Filter.getFloat("view_y", args, 0.0f)
        val viewZoom = Filter.getFloat("view_scale", args, 1.0f)
        val viewAngle = Filter.getFloat("view_angle", args, 0.0f)
        // The view_* args take effect only in this first pass.
        val view = ImageTransformGL.Companion.getTransform(viewX, viewY, viewZoom, viewAngle)
        programV.add("u_ViewTransform", GLFrameBufferWorker.MATRIX3, view.array)

        if (source != null) {
            val texX = Filter.getFloat("tex_x", args, 0.0f)
            val texY = Filter.getFloat("tex_y", args, 0.0f)
            val texZoom = Filter.getFloat("tex_scale", args, 1.0f)
            val texAngle = Filter.getFloat("tex_angle", args, 0.0f)
            val tex = ImageTransformGL.Companion.getFitTransform(outAspectRatio, outAspectRatio, texX, texY, texZoom, texAngle)
            programV.addTexture(0, source, tex.array)
        }
        programV.add("u_AspectRatio", GLFrameBufferWorker.FLOAT1, outAspectRatio)
        // Read once and reused unchanged for the horizontal pass.
        val intensity = Filter.getFloat("intensity", args, 0.0f)
        programV.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)

        if (LOG) chrono!!.start("ImageGeomTransformGL:runProgram")
        // Use smaller tiles while the user is still changing values
        val tileSize = if (System.currentTimeMillis() - FluidSelector.timeOfLastValueChange > 2000) this.tileSize else this.tileSize / 2
        // TEXTURE mode keeps the vertical result on the GPU. The run result then carries texId and
        // fboId for the next pass rather than a bitmap.
        val tmpRunMode = GLFrameBufferWorker.RunMode.TEXTURE
        // The tile size computed above (512, or 256 within 2000 ms of a value change) is used for
        // both runs.
        val blurredImage = GLFrameBufferWorker.runProgram3(evalContext.task, Integer.toString(this.hashCode()), programV, outWidth, outHeight, tileSize, tmpRunMode)
        if (LOG) chrono!!.start()
        if (LOG) chrono!!.logAll(TAG)
        // If the vertical run fails, eval throws here and the horizontal program is never built.
        if (blurredImage.throwable != null) {
            if (blurredImage.throwable is TaskCanceledException) {
                throw (blurredImage.throwable as TaskCanceledException)
            }
            Crash.logException(blurredImage.throwable)
            if (blurredImage.throwable is EvalException) {
                throw (blurredImage.throwable as EvalException)
            }
            throw EvalException()
        }

        // texId feeds the horizontal pass. fboId is used only by the readUnlock branch below.
        val outTexId = blurredImage.texId
        val outFboId = blurredImage.fboId

        // horizontal
        val programH = GLFrameBufferWorker.DefaultProgram(Generator<String> { this.getProgramStringFromFile(evalContext, "blur_quasi_gaussian_h") })
        // The second program gets a uid distinct from the vertical pass.
        programH.uid = uidH
        programH.add("u_outDim", GLFrameBufferWorker.FLOAT2, floatArrayOf(outWidth.toFloat(), outHeight.toFloat()))
        // The vertical pass already applied the view transform, so this pass uses the identity view.
        programH.add("u_ViewTransform", GLFrameBufferWorker.MATRIX3, ImageTransformGL.Companion.getTransform(0.0f, 0.0f, 1.0f, 0.0f).array)
        run {
            // The intermediate texture is already in output space, so an identity fit transform is used.
            val texX = Filter.getFloat("tex_x", args, 0.0f)
            val texY = Filter.getFloat("tex_y", args, 0.0f)
            val texZoom = Filter.getFloat("tex_scale", args, 1.0f)
            val texAngle = Filter.getFloat("tex_angle", args, 0.0f)
            val tex = ImageTransformGL.Companion.getFitTransform(outAspectRatio, outAspectRatio, 0.0f, 0.0f, 1.0f, 0.0f)
            // The vertical output texture is bound at unit 0 with the full output size. The !!
            // throws if the first run gave no texture id despite having no throwable.
            programH.addInMemTextureWithDeleteAfterUse(0, outTexId!!, tex.array, outWidth, outHeight)
        }
        programH.add("u_AspectRatio", GLFrameBufferWorker.FLOAT1, outAspectRatio)
        // Both passes get the same intensity value.
        programH.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)

        if (LOG) chrono!!.start("ImageGeomTransformGL:runProgram")
        // BITMAP mode gives the final pixels as a bitmap, which postProcess needs.
        val result = GLFrameBufferWorker.runProgram3(evalContext.task, Integer.toString(this.hashCode()), programH, outWidth, outHeight, tileSize, GLFrameBufferWorker.RunMode.BITMAP)
        // The unlock depends on the temporary run mode: it happens only when tmpRunMode is FBO, so
        // the TEXTURE mode set above skips it.
        if (tmpRunMode == GLFrameBufferWorker.RunMode.FBO)
            GLFrameBufferWorker.readUnlock(outFboId!!)
        if (LOG) chrono!!.start()
        if (LOG) chrono!!.logAll(TAG)
        // Errors are handled in the same order as after the vertical run: cancellation without
        // logging, then a logged EvalException.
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
        // A null from postProcess is turned into an EvalException instead of being returned.
        return postProcess(task, result.bitmap, args, evalContext) ?: throw EvalException()
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String,
            Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        TODO("not implemented")
    }

    val tileSize: Int
        get() {
            return 512
        }

    companion object {
        val TAG = GaussianBlurOnePass::class.java.toString()

        internal var uidH = GLUtilities.generateUid()
        /**
         * Both uids are generated once when the companion is initialised and shared by all
         * instances.
         */
        internal var uidV = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, intensity: Float): Filter {
            val pass = GaussianBlurTwoPass2()
            pass.setArg("source", source)
            pass.setArg("intensity", intensity)
            return pass
        }
    }
}
