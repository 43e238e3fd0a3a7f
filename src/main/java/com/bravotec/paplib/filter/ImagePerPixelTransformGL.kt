/*
 * Runs a subclass-supplied per-pixel shader over a bitmap on the GPU, in one or more passes. eval
 * preprocesses the source, then, while the pass handler reports a pass ready, builds a program
 * from getProgramString and sets uniforms for output size, input texture, optional mask and blend,
 * antialiasing and locus transform. It runs the program through GLFrameBufferWorker and feeds each
 * result bitmap into the next pass, then returns the postProcess result. The companion registers
 * the "mainPerPixel" shader include, and calling the empty initialize() is enough to make that
 * happen.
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
import com.bravotec.util.GLUtilities
import com.bravotec.util.Generator
import com.bravotec.util.Log
import com.bravotec.util.TypedFunction1
import java.util.HashMap

/**
 * Template based per-pixel filter:
 *
 * Derived:
 * - getProgramString: override to define the shader filter function
 *
 * Base:
 * - postProcess
 *
 *
 * This is similar to image geom transform, but with main dedicated to running the filter function
 *
 *
 */

abstract class ImagePerPixelTransformGL : ImageTransformGL() {

    @Throws(EvalException::class)
    override fun eval (
        task: Task?,
        source: Bitmap?,
        sx: Float,
        sy: Float,
        args: HashMap<String, Value>,
        sha1sig: String,
        evalContext: EvalContext
                       ): Bitmap {
        // This bitmap is the first pass's input; each pass replaces it with its output.
        var preprocessed = preProcess(task, source, args, evalContext)
        if (LOG) Log.d(TAG, "GLTIME --------------------------------")
        // Timing runs only when LOG is set; otherwise chrono is null and the ?. calls do nothing.
        val chrono = if (LOG) Chrono("ImageGeomTransformGL:prep") else null
        chrono?.setPrefix("GLTIME ")

        GLFrameBufferWorker.start(evalContext.context)

        val handler = getPassHandler()

        // Per pass the order is passReady, getProgramUid, program setup and run, then endPass.
        while (handler.passReady(args)) {

            // generate
            val uid = handler.getProgramUid(args)
            // The shader text comes from the subclass's getProgramString, which also receives this
            // pass's handler.
            val program = GLFrameBufferWorker.DefaultProgram(Generator {
                getProgramString(args, evalContext, handler)
            })
            program.setUid(uid)

            // With no bitmap both sides are -1, so the ratio is 1; a 1600x900 bitmap gives about
            // 1.78.
            val inp_asp = (preprocessed?.width?:-1).toFloat() / (preprocessed?.height?:-1).toFloat()
            // width and height default to -1 and are passed with maxBitmapSize to
            // getOutputDimensions.
            val out_asp = ImageTransform.getFloat("aspect_ratio", args, inp_asp)
            val out_wid = ImageTransform.getInt("width", args, -1)
            val out_hei = ImageTransform.getInt("height", args, -1)
            val dim = getOutputDimensions(out_wid, out_hei, preprocessed?.width?:-1, preprocessed?.height?:-1, evalContext.maxBitmapSize, out_asp)
            val output_w = dim.width
            val output_h = dim.height
            // This is the aspect of the sizes actually chosen, which can differ from the requested
            // out_asp; both texture fits and u_AspectRatio use it.
            val out_asp2 = output_w.toFloat() / output_h.toFloat()

            // output dimensions
            program.add("u_outDim", GLFrameBufferWorker.FLOAT2, floatArrayOf(output_w.toFloat(), output_h.toFloat()))

            // bitmap
            preprocessed?.let { bitmap ->
                val matrix = ImageTransformGL.getFitTransform(inp_asp, out_asp2, 0f, 0f, 1f, 0f)
                // Input goes on texture unit 0, sampled nearest-neighbour only when a subclass
                // overrides useNearestNeighborForTex0.
                if (useNearestNeighborForTex0())
                    program.addTextureNN(0, bitmap, matrix.array)
                else program.addTexture(0, bitmap, matrix.array)
            }

            // mask
            var blend_type = 0
            // Without a "source mask" bitmap none of these uniforms are set and u_BlendType is 0.
            val mask = Filter.getBitmap("source mask", args, null)
            if (mask != null) {
                val mask_x = Filter.getFloat("mask_x", args, 0f)
                val mask_y = Filter.getFloat("mask_y", args, 0f)
                val mask_scale = Filter.getFloat("mask_scale", args, 1f)
                val mask_angle = Filter.getFloat("mask_angle", args, 0f)
                val invert_area = Filter.getBoolean("invert_area", args, false)

                // fit transform for the mask texture
                val mask_asp = mask.width.toFloat() / mask.height.toFloat()
                // Unlike the input, the mask fit takes its own offset, scale and angle.
                val matrix = ImageTransformGL.getFitTransform(mask_asp, out_asp2, mask_x, mask_y, mask_scale, mask_angle)

                program.addTexture(8, mask, matrix.array)

                // The value is 0 when invert_area is true and 1 when false.
                program.add("u_InvertArea", GLFrameBufferWorker.INT1, (if (invert_area) 0 else 1))

                // A String is converted by MaskBlend.blendTypeToInt, an Int is used as is, and any
                // other value leaves 0.
                val x = args["blend_type"]
                if (x != null) {
                    val y = x.value
                    if (y is String) {
                        blend_type = MaskBlend.blendTypeToInt(y)
                    } else if (y is Int) {
                        blend_type = y
                    }
                }
            }

            program.add("u_AspectRatio", GLFrameBufferWorker.FLOAT1, out_asp2)
            program.add("u_BlendType", GLFrameBufferWorker.INT1, (if (mask != null) blend_type else 0))

            // antialiasing before locus
            val antialias = if (!evalContext.preview && (evalContext.context as PapActivity).model.settings.useAntialiasing) 4 else 0
            program.add("u_Antialias", GLFrameBufferWorker.INT1, antialias)

            // locus mode
            val locus_mode = Filter.getInt("locus_mode", args, 0)
            program.add("u_LocusMode", GLFrameBufferWorker.INT1, locus_mode)
            if (locus_mode != 0) {
                // Mode 2, for example, reads locus2_x, locus2_y, locus2_scale and locus2_angle.
                val locus_group = "locus" + locus_mode + "_"
                val locus_x = Filter.getFloat(locus_group + "x", args, 0f)
                val locus_y = Filter.getFloat(locus_group + "y", args, 0f)
                val locus_scale = Filter.getFloat(locus_group + "scale", args, 1f)
                val locus_angle = Filter.getFloat(locus_group + "angle", args, 0f)

                var matrix = ImageTransformGL.getTransform(locus_x, locus_y, locus_scale, locus_angle)
                // Modes 4 to 8 pass the transform as built; every other non-zero mode passes its
                // inverse.
                if (locus_mode != 4 && locus_mode != 5 && locus_mode != 6 && locus_mode != 7 && locus_mode != 8) {
                    matrix = ImageTransformGL.inverse(matrix)
                }
                program.add("u_LocusTransform", GLFrameBufferWorker.MATRIX3, matrix.array)
            }

            // The subclass hook runs after all uniforms above are set and before the program is
            // run.
            completeProgram(program, args, output_w.toFloat(), output_h.toFloat(), evalContext)
            chrono?.start("ImageGeomTransformGL:runProgram")
            // 512 once more than 2000 ms have passed since FluidSelector's last value change,
            // otherwise 256.
            val maxbo = if (System.currentTimeMillis() - FluidSelector.timeOfLastValueChange > 2000) 512 else 256
            val ret = GLFrameBufferWorker.runProgram3(evalContext.task, hashCode().toString(), program, output_w, output_h, maxbo, GLFrameBufferWorker.RunMode.BITMAP)
            chrono?.start()
            chrono?.logAll(TAG)
            // Cancellation is rethrown unlogged; other errors are logged, EvalException is
            // rethrown, and anything else becomes a new EvalException.
            if (ret.throwable != null) {
                if (ret.throwable is TaskCanceledException) throw ret.throwable as TaskCanceledException
                Crash.logException(ret.throwable)
                if (ret.throwable is EvalException) throw ret.throwable as EvalException
                throw EvalException()
            }

            preprocessed = ret.bitmap

            handler.endPass(args)
        }

        // If no pass ran, this is still the preProcess result; a null result throws EvalException.
        val postprocessed = postProcess(task, preprocessed, args, evalContext)

        return postprocessed ?: throw EvalException()
    }

    /**
     * Returning true binds texture 0 with addTextureNN instead of addTexture.
     */
    open fun useNearestNeighborForTex0(): Boolean {
        return false
    }

    companion object {
        init {
            // main() template that runs the given filter function and blends its result
            GLUtilities.addInclude("mainPerPixel", TypedFunction1 { arg ->
                val includeArgs = arg as GLUtilities.IncludeArgs;
                // With strings[0] = "f" the generated line reads "outc = f(v_OutCoordinate);", and
                // that colour is passed to blend with the same coordinate.
                StringBuilder()
                    .append("\n")
                    .append("void main() {\n")
                    .append("    vec4 outc;\n")
                    .append("    outc = ${includeArgs.strings[0]}(v_OutCoordinate);\n")
                    .append("    gl_FragColor = blend(outc, v_OutCoordinate);\n")
                    .append("}")
                    .toString()
            })
        }

        /**
         * Calling this loads the companion object, which runs the init block above.
         */
        fun initialize() {}
    }
}
