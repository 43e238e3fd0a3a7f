/*
 * Renders a geometric transform of an optional source bitmap on the GPU by running a shader
 * program one or more times. eval pre-processes the source, then loops while the pass handler
 * reports a pass ready. Each pass builds a fresh program from args (output size; view, model,
 * texture, mask and locus matrices; antialiasing; blend type), renders it through
 * GLFrameBufferWorker, and feeds the resulting bitmap into the next pass. After the loop,
 * postProcess runs and a null result becomes an EvalException. Subclasses shape the shader inputs
 * by overriding the boolean hooks, mirrorTexture and tileSize.
 */
package com.bravotec.paplib.filter

import android.graphics.Bitmap
import com.bravotec.gui.FluidSelector
import com.bravotec.paplib.engine.Task
import com.bravotec.paplib.engine.TaskCanceledException
import com.bravotec.paplib.ui.PapActivity
import com.bravotec.util.Chrono
import com.bravotec.util.Crash
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.Generator
import com.bravotec.util.Log

/** Base class for GL-based geometric image transforms.  */
abstract class ImageGeomTransformGL : ImageTransformGL() {
    /**
     * When true, each pass also uploads the inverse of the view matrix as u_InverseViewTransform.
     */
    open fun supplyInverseViewTransform(): Boolean {
        return false
    }

    /**
     * When true, the inverse of the model matrix as finally uploaded is also sent as
     * u_InverseModelTransform.
     */
    open fun supplyInverseModelTransform(): Boolean {
        return false
    }

    /**
     * When true, the model matrix is inverted before upload, so a subclass that also supplies the
     * inverse receives the un-inverted matrix as u_InverseModelTransform.
     */
    open fun doInverseModelTransform(): Boolean {
        return false
    }

    open fun blurSourceAsSource2(): Boolean {
        return false
    }

    /**
     * Applies a String-based program to an optional Bitmap
     *
     *
     * This uses a GL front-end
     */
    @Throws(EvalException::class)
    override fun eval(task: Task?, source: Bitmap?, sx: Float, sy: Float,
             args: HashMap<String, Value>, sha1sig: String,
             evalContext: EvalContext): Bitmap? {
        // 1 - Setup initial state and pre-process the source.
        var bitmapForThisPass: Bitmap? = preProcess(task, source, args, evalContext)
        if (LOG) Log.d(ImageTransform.TAG, "GLTIME --------------------------------")
        val chrono = if (LOG) Chrono("ImageGeomTransformGL:prep") else null
        if (LOG) chrono!!.setPrefix("GLTIME ")
        GLFrameBufferWorker.start(evalContext.context)

        // The handler drives the loop: passReady decides whether another pass runs, and endPass is
        // called after each successful render; the loop ends only when passReady returns false.
        val pass = getPassHandler()
        // 2 - Multi-pass rendering loop
        while (pass.passReady(args)) {

            // Configure the default shader program for this pass
            val program = GLFrameBufferWorker.DefaultProgram(object : Generator<String> {
                // The shader text is produced through a Generator, and the current pass is handed
                // in so the text can differ from pass to pass.
                override fun eval(): String? {
                    return getProgramString(args, evalContext, pass)
                }
            })

            program.setUid(pass.getProgramUid(args))

            // Determine input dimensions
            val w0 = (if (bitmapForThisPass != null) bitmapForThisPass.width else -1).toFloat()
            // With no source both dimensions are -1, so imageAR is 1.0; a 1200x800 source gives
            // 1.5.
            val h0 = (if (bitmapForThisPass != null) bitmapForThisPass.height else -1).toFloat()
            val imageAR = w0 / h0

            // An aspect_ratio argument takes the place of the source ratio when computing the
            // output size.
            val ar = ImageTransform.getFloat("aspect_ratio", args, imageAR)
            val externalBorders = getExternalBorders(args)
            val imageAspectRatio = getAspectRatio(ar, w0, h0, externalBorders)

            // Determine output dimensions
            val outDims = getOutputDimensions(
                    ImageTransform.getInt("width", args, -1),
                    ImageTransform.getInt("height", args, -1),
                    if (bitmapForThisPass != null) bitmapForThisPass.width else -1,
                    if (bitmapForThisPass != null) bitmapForThisPass.height else -1,
                    evalContext.maxBitmapSize,
                    imageAspectRatio)


            val w1 = outDims.width
            val h1 = outDims.height
            val outAR = w1.toFloat() / h1.toFloat()
            // autoBorders comes from the output size and the external borders, and feeds both
            // texture fit transforms below.
            val autoBorders = getInternalAspectRatio(w1.toFloat(), h1.toFloat(), externalBorders)

            program.add("u_outDim", GLFrameBufferWorker.FLOAT2, floatArrayOf(w1.toFloat(), h1.toFloat()))

            val viewx = Filter.getFloat("view_x", args, 0f)
            val viewy = Filter.getFloat("view_y", args, 0f)
            val viewz = Filter.getFloat("view_scale", args, 1f)
            val viewAngle = Filter.getFloat("view_angle", args, 0f)
            // Defaults of 0, 0, 1 and 0 for x, y, scale and angle give an unmoved, unscaled,
            // unrotated view.
            val viewTransform = ImageTransformGL.getTransform(viewx, viewy, viewz, viewAngle)
            program.add("u_ViewTransform", GLFrameBufferWorker.MATRIX3, viewTransform.array)

            if (supplyInverseViewTransform()) {
                val inverseViewTransform = ImageTransformGL.inverse(viewTransform)
                program.add("u_InverseViewTransform", GLFrameBufferWorker.MATRIX3, inverseViewTransform.array)
            }

            val modelx = Filter.getFloat("model_x", args, 0f)
            val modely = Filter.getFloat("model_y", args, 0f)
            val modelz = Filter.getFloat("model_scale", args, 1f)
            val modelAngle = Filter.getFloat("model_angle", args, 0f)
            var modelTransform = ImageTransformGL.getTransform(modelx, modely, modelz, modelAngle)
            if (doInverseModelTransform()) {
                modelTransform = ImageTransformGL.inverse(modelTransform)
            }
            program.add("u_ModelTransform", GLFrameBufferWorker.MATRIX3, modelTransform.array)

            if (supplyInverseModelTransform()) {
                val inverseModelTransform = ImageTransformGL.inverse(modelTransform)
                program.add("u_InverseModelTransform", GLFrameBufferWorker.MATRIX3, inverseModelTransform.array)
            }

            // Unlike texturePosition below, this matrix uses no external borders and a fixed
            // placement, ignoring the tex_* arguments.
            val textureTransform = ImageTransformGL.getFitAndBorderTransform(imageAR, autoBorders, null, 0f, 0f, 1f, 0f)
            program.add("u_Tex00Transform", GLFrameBufferWorker.MATRIX3, textureTransform.array)

            // Add original source bitmap
            if (bitmapForThisPass != null) {
                val tx = Filter.getFloat("tex_x", args, 0f)
                val ty = Filter.getFloat("tex_y", args, 0f)
                val tz = Filter.getFloat("tex_scale", args, 1f)
                val angle = Filter.getFloat("tex_angle", args, 0f)
                val texturePosition = ImageTransformGL.getFitAndBorderTransform(
                        imageAR, autoBorders, externalBorders, tx, ty, tz, angle)
                // The source is bound to texture unit 0; mirrorTexture decides between addTexture
                // and addTextureRepeat.
                if (mirrorTexture()) program.addTexture(0, bitmapForThisPass, texturePosition.array) else program.addTextureRepeat(0, bitmapForThisPass, texturePosition.array)
            }

            // Load the mask bitmap if it was provided
            // and fit it to the output
            val maskBitmap = Filter.getBitmap("source mask", args, null)
            // Stays 0 unless a mask bitmap is present.
            var blendType = 0
            if (maskBitmap != null) {
                val sx = Filter.getFloat("mask_x", args, 0f)
                val sy = Filter.getFloat("mask_y", args, 0f)
                val sz = Filter.getFloat("mask_scale", args, 1f)
                val sangle = Filter.getFloat("mask_angle", args, 0f)
                val sI = Filter.getBoolean("invert_area", args, false)
                val sa = maskBitmap.width.toFloat() / maskBitmap.height.toFloat()
                val surfaceTransform = ImageTransformGL.getFitTransform(sa, outAR, sx, sy, sz, sangle)
                // The mask goes on texture unit 8 and is fitted to the output aspect ratio outAR,
                // not to the source's.
                program.addTexture(8, maskBitmap, surfaceTransform.array)
                // The value is inverted: invert_area true sends 0, false sends 1.
                program.add("u_InvertArea", GLFrameBufferWorker.INT1, if (sI) 0 else 1)

                // blend_type may arrive as a name, converted by MaskBlend.blendTypeToInt, or
                // directly as an Int; any other type leaves 0.
                val blendTypeValue = args["blend_type"]
                if (blendTypeValue != null) {
                    val blendTypeFilterValue = blendTypeValue.value
                    if (blendTypeFilterValue is String) {
                        blendType = MaskBlend.blendTypeToInt(blendTypeFilterValue)
                    } else if (blendTypeFilterValue is Int) {
                        blendType = blendTypeFilterValue
                    }
                }
            }

            program.add("u_AspectRatio", GLFrameBufferWorker.FLOAT1, outAR)
            val maskBlend = if (maskBitmap != null) blendType else 0
            program.add("u_BlendType", GLFrameBufferWorker.INT1, maskBlend)

            // Antialiasing, only for non-preview renders
            val aa = if (evalContext.preview) 0 else {
                // Non-preview renders require the context to be a PapActivity, since the cast
                // throws otherwise; the setting picks 4 or 0.
                val activity = evalContext.context as PapActivity
                if (activity.model.settings.useAntialiasing) 4 else 0
            }
            program.add("u_Antialias", GLFrameBufferWorker.INT1, aa)

            // Location masking tool
            val locusMode = Filter.getInt("locus_mode", args, 0)
            // The mode is always uploaded, but a locus matrix only for a nonzero mode.
            program.add("u_LocusMode", GLFrameBufferWorker.INT1, locusMode)
            if (locusMode != 0) {
                // For example, mode 2 reads locus2_x, locus2_y, locus2_scale and locus2_angle.
                val name = "locus" + locusMode + "_"
                val locusx = Filter.getFloat(name + "x", args, 0f)
                val locusy = Filter.getFloat(name + "y", args, 0f)
                val locusz = Filter.getFloat(name + "scale", args, 1f)
                val locusangle = Filter.getFloat(name + "angle", args, 0f)
                var transform = ImageTransformGL.getTransform(locusx, locusy, locusz, locusangle)
                // Modes 4 through 8 upload the matrix as built; every other nonzero mode uploads
                // its inverse.
                if (locusMode != 4 && locusMode != 5 && locusMode != 6 && locusMode != 7 && locusMode != 8) {
                    transform = ImageTransformGL.inverse(transform)
                }
                program.add("u_LocusTransform", GLFrameBufferWorker.MATRIX3, transform.array)
            }

            // Finish program state
            completeProgram(program, args, w1.toFloat(), h1.toFloat(), evalContext)
            if (LOG) chrono!!.start("ImageGeomTransformGL:runProgram")

            // If a FluidSelector value changed within the last 2000 ms, the tile size is halved
            // below, e.g. 512 to 256.
            val now = System.currentTimeMillis()
            val changeElapsedTime = now - FluidSelector.timeOfLastValueChange
            val isWaitingForLock = changeElapsedTime <= 2000L

            // The render is keyed by this object's hashCode string and returns either a bitmap or
            // a throwable.
            val runProgramResult = GLFrameBufferWorker.runProgram3(evalContext.task, hashCode().toString(), program, w1, h1, tileSize / (if (isWaitingForLock) 2 else 1), GLFrameBufferWorker.RunMode.BITMAP)
            if (LOG) chrono!!.start()
            if (LOG) chrono!!.logAll(ImageTransform.TAG)
            // Cancellation is rethrown without crash logging; any other throwable is logged, then
            // rethrown if it is an EvalException or replaced by a new EvalException otherwise.
            if (runProgramResult.throwable != null) {
                if (runProgramResult.throwable is TaskCanceledException) {
                    throw runProgramResult.throwable as TaskCanceledException
                } else {
                    Crash.logException(runProgramResult.throwable)
                    if (runProgramResult.throwable is EvalException) {
                        throw runProgramResult.throwable as EvalException
                    } else {
                        throw EvalException()
                    }
                }
            } else {
                // This result becomes the next pass's input, so the next pass takes its input size
                // and aspect ratio from it.
                bitmapForThisPass = runProgramResult.bitmap
            }

            // Reached only after a successful render, because every failure above throws first.
            pass.endPass(args)
        }

        // 3 - Any post steps.
        bitmapForThisPass = postProcess(task, bitmapForThisPass, args, evalContext)
        if (LOG) Log.d(ImageTransform.TAG, "Finished with ImageGeomTransformGL with result: " + bitmapForThisPass)
        // A null result, such as zero passes with no source unless postProcess supplies a bitmap,
        // is reported as an EvalException.
        if (bitmapForThisPass == null) {
            throw EvalException()
        }
        return bitmapForThisPass
    }

    /**
     * Default true: the source is bound with addTexture rather than addTextureRepeat.
     */
    open fun mirrorTexture(): Boolean {
        return true
    }

    /**
     * @return tile size to use when rendering in smaller chunks
     */
    open val tileSize: Int
        get() {
            // Default 512 pixels; eval halves it while a value change is recent.
            return 512
        }
}
