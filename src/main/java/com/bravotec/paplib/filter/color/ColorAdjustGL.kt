/*
 * Applies colour adjustments (brightness, saturation, contrast, hue shift, vignetting and blurred
 * vignetting) and an optional blur to a bitmap by running GL shader programs through
 * GLFrameBufferWorker. eval reads the filter arguments, maps user values into shader ranges, and
 * builds the model and mask transforms. It calls adjust only when some colour setting is not
 * neutral, then calls resizeAndBlur when blur is nonzero. Blurs run as a vertical then a
 * horizontal pass, and large radii are split across full-size and downscaled bitmaps. The
 * prepareProgram overloads set the uniforms every pass shares, and each run goes through
 * checkResult before its output is used.
 */
package com.bravotec.paplib.filter.color

import android.graphics.Bitmap
import android.renderscript.Matrix3f

import com.bravotec.gui.FluidSelector
import com.bravotec.paplib.engine.Task
import com.bravotec.paplib.engine.TaskCanceledException
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.MaskBlend
import com.bravotec.paplib.filter.Value
import com.bravotec.util.Bitmaps
import com.bravotec.util.Chrono
import com.bravotec.util.Crash
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLFrameBufferWorker.DefaultProgram
import com.bravotec.util.GLFrameBufferWorker.Result
import com.bravotec.util.GLFrameBufferWorker.RunMode
import com.bravotec.util.GLUtilities
import com.bravotec.util.Log

import java.util.HashMap

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class ColorAdjustGL : ImageTransformGL() {
    override var LOG = false

    companion object {
        val TAG = ColorAdjustGL::class.java.toString()

        @JvmStatic
        fun create(
            source: Filter,
            tx: Float,
            ty: Float,
            brightness: Float,
            contrast: Float,
            saturation: Float,
            hue: Float,
            vignetting: Float,
            blurVignetting: Float,
            blur: Float
        ): Filter {
            // Stores the raw user-scale values as constants, with scale fixed at 1; eval converts
            // them later. model_angle and the mask arguments are not set, so eval falls back to
            // angle 0 and no mask.
            val c = ColorAdjustGL()
            c.setArg("source", source)
            c.setArg("model_scale", Constant(1f))
            c.setArg("model_x", Constant(tx))
            c.setArg("model_y", Constant(ty))
            c.setArg("brightness", Constant(brightness))
            c.setArg("contrast", Constant(contrast))
            c.setArg("saturation", Constant(saturation))
            c.setArg("hue", Constant(hue))
            c.setArg("vignetting", Constant(vignetting))
            c.setArg("blur_vignetting", Constant(blurVignetting))
            c.setArg("blur", Constant(blur))
            return c
        }

        /**
         * Shader program ids live in the companion, so all instances share them. uidV serves the
         * vertical blur and getProgramUid, uidH the horizontal blur, uidaV the blurred-vignetting
         * pass and uidaH the colour pass.
         */
        internal var uidH = GLUtilities.generateUid()
        internal var uidV = GLUtilities.generateUid()
        internal var uidaV = GLUtilities.generateUid()
        internal var uidaH = GLUtilities.generateUid()
    }

    /**
     * eval uses 512 when the user has been idle and half of it, 256, right after a value change.
     */
    fun getTileSize() = 512

    /**
     * Binds nothing when there is no mask. Otherwise the mask goes to texture unit 8, and
     * maskTransform must then be non-null or the !! throws. u_InvertArea receives 0 when invert is
     * true and 1 when it is false.
     */
    private fun addMask(
        program: DefaultProgram,
        source2Mask: Bitmap?,
        maskTransform: Matrix3f?,
        invert: Boolean,
        blendType: Int
    ) {
        if (source2Mask != null) {
            program.addTexture(8, source2Mask, maskTransform!!.array)
            program.add("u_InvertArea", GLFrameBufferWorker.INT1, if (invert) 0 else 1)
            program.add("u_BlendType", GLFrameBufferWorker.INT1, blendType)
        }
    }

    /**
     * Runs up to two shader passes, and the output of the first becomes the input of the second.
     * Both passes get the model transform and its inverse, plus the same mask. The 8-argument
     * prepareProgram is used, so no u_Intensity is set here.
     */
    @Throws(EvalException::class)
    fun adjust(
        evalContext: EvalContext,
        source: Bitmap, modelTransform: Matrix3f,
        brightness: Float, saturation: Float, contrast: Float, hue: Float, vignetting: Float,
        blurVignetting: Float,
        source2Mask: Bitmap?, blendType: Int, invert: Boolean, maskTransform: Matrix3f?,
        inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int, tileSize: Int
    ): Bitmap {
        var current = source
        // The blurred-vignetting pass runs only for a nonzero value; otherwise the colour pass
        // reads the source directly.
        if (blurVignetting != 0f) {
            Log.d(TAG, "@@@@@@@@@@@@@@ ajust pass1 (blurv) with source ${current}")
            val program = prepareProgram(
                evalContext,
                "color_blurv",
                uidaV, current, inWidth, inHeight, outWidth, outHeight
            )
            program.add("u_ModelTransform", GLFrameBufferWorker.MATRIX3, modelTransform.array)
            program.add(
                "u_InverseModelTransform", GLFrameBufferWorker.MATRIX3,
                inverse(modelTransform).array
            )
            program.add("u_BlurVignetting", GLFrameBufferWorker.FLOAT1, blurVignetting)
            addMask(program, source2Mask, maskTransform, invert, blendType)
            // checkResult throws before .bitmap is read, so a failed or cancelled run never
            // reaches pass 2.
            current = GLFrameBufferWorker.runProgram3(
                evalContext.task,
                hashCode().toString(),
                program, outWidth, outHeight, tileSize,
                RunMode.BITMAP
            ).apply {
                checkResult(this)
            }.bitmap
        }

        Log.d(TAG, "@@@@@@@@@@@@@@ ajust pass2 with source ${current}")
        val program = prepareProgram(
            evalContext,
            "color_adjustments",
            uidaH, current, inWidth, inHeight, outWidth, outHeight
        )
        program.add("u_ModelTransform", GLFrameBufferWorker.MATRIX3, modelTransform.array)
        program.add(
            "u_InverseModelTransform",
            GLFrameBufferWorker.MATRIX3, inverse(modelTransform).array
        )
        program.add("u_Brightness", GLFrameBufferWorker.FLOAT1, brightness)
        program.add("u_Saturation", GLFrameBufferWorker.FLOAT1, saturation)
        program.add("u_Contrast", GLFrameBufferWorker.FLOAT1, contrast)
        program.add("u_HueShift", GLFrameBufferWorker.FLOAT1, hue)
        program.add("u_Vignetting", GLFrameBufferWorker.FLOAT1, vignetting)
        program.add("u_BlurVignetting", GLFrameBufferWorker.FLOAT1, blurVignetting)
        addMask(program, source2Mask, maskTransform, invert, blendType)

        // The colour pass always runs and produces the final bitmap at outWidth x outHeight.
        return GLFrameBufferWorker.runProgram3(
            evalContext.task,
            hashCode().toString(),
            program, outWidth, outHeight, tileSize,
            RunMode.BITMAP
        ).apply {
            checkResult(this)
        }.bitmap
    }

    /**
     * Radii below 40 take a single blurRadius call at full size. Larger radii are split into a
     * small full-size blur, a blur on a copy shrunk by cloudDownBy, and a remainder blur after
     * scaling back up, so each pass stays at 25 or below. Example, radius 100: cloudRadius 94,
     * cloudDownBy max(2, ceil(3.76)) = 4, rpass1 4, rpass2 round(90/4 = 22.5) = 23, rpass3
     * round(100 - 4 - 92) = 4.
     */
    @Throws(EvalException::class)
    fun resizeAndBlur(
        evalContext: EvalContext,
        source: Bitmap, radius: Float, source2Mask: Bitmap?, blendType: Int, invert: Boolean,
        maskTransform: Matrix3f?,
        inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int, tileSize: Int
    ): Bitmap {
        if (radius < 40f) {
            Log.d(TAG, "@@@@@@@@@@@@@@ blur at radius=${radius} in one (x2) pass")
            return blurRadius(
                evalContext,
                source,
                radius,
                inWidth,
                inHeight,
                outWidth,
                outHeight,
                tileSize
            )
        }
        Log.d(TAG, "@@@@@@@@@@@@@@ blur at radius=${radius} in 3 (x2) passes")
        val cloudRadius = radius - 6
        // A radius of at least 40 gives cloudRadius ≥ 34, so cloudDownBy is at least 2.
        val cloudDownBy = max(
            2.0, ceil(cloudRadius / 25.0)
        ).toInt()
        val rpass1 = min(
            25,
            cloudDownBy
        ).toFloat()
        val scaleSource = blurRadius(
            evalContext,
            source,
            rpass1,
            inWidth,
            inHeight,
            inWidth,
            inHeight,
            tileSize
        )
        val edgeScaleFactor = cloudDownBy.toFloat()
        // A blur of rpass2 on the shrunk copy spreads over about rpass2 * cloudDownBy source
        // pixels, which is why rpass3 subtracts that product.
        val edgeWidth = Math.round(scaleSource.width / edgeScaleFactor)
        val edgeHeight = Math.round(scaleSource.height / edgeScaleFactor)
        val rpass2 = Math.round((cloudRadius - rpass1) / cloudDownBy).toFloat()
        var lowres = Bitmaps.scale(
            scaleSource,
            edgeWidth, edgeHeight
        )
        // Skipped when the rounded middle radius is below 1.
        if (rpass2 >= 1) {
            lowres =
                blurRadius(
                    evalContext,
                    lowres,
                    min(25f, rpass2),
                    edgeWidth,
                    edgeHeight,
                    edgeWidth,
                    edgeHeight,
                    tileSize
                )
        }
        // The low-resolution result is scaled up to the output size before the last pass.
        var result = Bitmaps.scale(lowres, outWidth, outHeight)
        // The remainder makes the three passes add up to about the requested radius. For radius
        // 40: rpass1 2, rpass2 16 at factor 2, rpass3 round(40 - 2 - 32) = 6.
        val rpass3 = Math.round(radius - rpass1 - (rpass2 * edgeScaleFactor)).toFloat()
        if (rpass3 >= 1) {
            result =
                blurRadius(
                    evalContext,
                    result,
                    min(25f, rpass3),
                    outWidth,
                    outHeight,
                    outWidth,
                    outHeight,
                    tileSize
                )
        }
        return result
    }

    override fun isIntensityBlendable(): Boolean = true

    override fun copy(): Filter =
        ColorAdjustGL().also { c ->
            copyChildren(
                c
            )
        }

    override fun completeProgram(
        program: DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    override fun getName() = "color_adjust_gl"
    override fun getProgramFileName() = "blur_quasi_gaussian2"

    override fun isBlendable() = false

    /**
     * Returns uidV whatever the arguments are.
     */
    override fun getProgramUid(args: HashMap<String, Value>) = uidV

    /**
     * Throws EvalException when source is null. The result is the input itself when every setting
     * is neutral and blur is 0.
     */
    @Throws(EvalException::class)
    override fun eval(
        task: Task?,
        source: Bitmap?,
        sx: Float,
        sy: Float,
        args: HashMap<String, Value>,
        sha1sig: String,
        evalContext: EvalContext
    ): Bitmap {
        var newsource = source
        if (newsource == null) {
            throw EvalException()
        }
        // If a selector value changed less than 2000 ms ago, tiles are halved.
        val dt = System.currentTimeMillis() - FluidSelector.timeOfLastValueChange
        val tileSize = if (dt > 2000) getTileSize() else getTileSize() / 2

        val width = newsource.width
        val height = newsource.height
        val aspectRatio = width.toFloat() / height.toFloat()

        /* color */
        val brightnessUser = getFloat("brightness", args, 0f)
        // User brightness is a percentage, so 50 becomes 0.5.
        val brightness = brightnessUser / 100
        val saturationUser = getFloat("saturation", args, 0f)
        // Negative values map linearly from -100..0 to 0..1. Positive values grow quadratically as
        // 1 + s²/1000, so 50 gives 3.5, 100 gives 11, and 0 stays at the neutral 1.
        val saturation = (if (saturationUser < 0) {
            (saturationUser + 100) / 100
        } else {
            val contrastMul = 1000
            1 + (saturationUser * saturationUser) / contrastMul
        })
        val contrastUser = getFloat("contrast", args, 0f)
        // Same mapping as saturation: -50 gives 0.5 and 50 gives 3.5.
        val contrast =
            (if (contrastUser < 0) {
                (contrastUser + 100) / 100
            } else {
                val contrastMul = 1000
                1 + (contrastUser * contrastUser) / contrastMul
            })
        // Hue is passed on unscaled.
        val hue = getFloat("hue", args, 0f)
        val vignetting = getFloat("vignetting", args, 0f) / 100
        // Clamped to 100 before dividing, so the shader gets at most 1; negative values are not
        // clamped.
        val blurVignetting = min(getFloat("blur_vignetting", args, 0f), 100f) / 100
        val modelX = getFloat("model_x", args, 0f)
        val modelY = getFloat("model_y", args, 0f)
        val modelScale = getFloat("model_scale", args, 1f)
        val modelAngle = getFloat("model_angle", args, 0f)
        val modelTransform = getTransform(modelX, modelY, modelScale, modelAngle)

        /* masking */
        val maskBitmap = getBitmap("source mask", args, null)
        var maskTransform: Matrix3f? = null
        var invert = false
        var blendType = 0
        if (maskBitmap != null) {
            val mx = getFloat("mask_x", args, 0f)
            val my = getFloat("mask_y", args, 0f)
            val mscale = getFloat("mask_scale", args, 1f)
            val mang = getFloat("mask_angle", args, 0f)
            invert = getBoolean("invert_area", args, false)
            val maskAspectRatio = maskBitmap.width.toFloat() / maskBitmap.height.toFloat()
            // Fits the mask's aspect ratio to the image's, then applies the mask's own offset,
            // scale and angle.
            maskTransform = getFitTransform(
                maskAspectRatio,
                aspectRatio, mx, my, mscale, mang
            )
            // blend_type may be a name converted by MaskBlend.blendTypeToInt or an Int used as is;
            // anything else, including a missing argument, gives 0.
            blendType = args["blend_type"].let { arg ->
                when (val value = arg?.value) {
                    is String -> MaskBlend.blendTypeToInt(value)
                    is Int -> value
                    else -> 0
                }
            }
        }

        // handle brightness, contrast, saturation, hue
        if (brightness != 0f ||
            saturation != 1f ||
            contrast != 1f ||
            hue != 0f ||
            vignetting != 0f ||
            blurVignetting != 0f
        ) {
            // The worker is started just before the colour passes. This whole block is skipped
            // when all values are neutral (brightness 0, saturation 1, contrast 1, hue 0, no
            // vignetting).
            GLFrameBufferWorker.start(evalContext.context)
            // Input and output sizes are both the source size, so the fit transforms keep the
            // image unchanged in shape.
            newsource = adjust(
                evalContext,
                newsource, modelTransform,
                brightness, saturation, contrast, hue, vignetting, blurVignetting,
                maskBitmap, blendType, invert, maskTransform,
                width, height, width, height, tileSize
            )
        }

        // handle intensity (blurring)
        val blur = getFloat("blur", args, 0f)
        // With no blur, the colour-adjusted bitmap, or the untouched source, is the result.
        if (blur == 0f) {
            if (newsource == null) throw EvalException()
            return newsource
        }

        if (LOG) Log.d(TAG, "GLTIME --------------------------------")
        val chronoAll = if (LOG) Chrono("MultipassBlur") else null
        if (LOG) chronoAll!!.setPrefix("GLTIME ")

        // If newsource is still the input, adjust did not run and so the worker has not been
        // started yet.
        if (newsource == source) {
            GLFrameBufferWorker.start(evalContext.context)
        }

        // 25 is max blur radius in multipass => simulate it
        val blurLevel = if ((blur > 0.0) && (blur <= 10f)) {
            // Values in (0, 10] map onto 5..12.5 and values in (10, 20] onto 12.5..20, so the
            // curve meets at 10 and at 20. Other values, including negatives, pass through
            // unchanged. Example: blur 4 gives 8.
            blur * 0.75f + 5f
        } else if ((blur > 10f) && (blur <= 20f)) {
            (blur - 10f) * 0.75f + 12.5f
        } else {
            blur
        }
        // (width + height) / 4 is integer division. For 2000x1500 at blur 20: 875 * 400 * 0.0001 =
        // 35, which is one pass. Blur 30 gives 875 * 900 * 0.0001 = 78.75, which takes the split
        // path.
        val radius = (width + height) / 4 * blurLevel * blurLevel * 0.0001f
        Log.d(TAG, "@@@@@@@@@@@@@@ blur at intensity=${blur} width= ${width} => radius=${radius}")
        newsource = resizeAndBlur(
            evalContext,
            newsource, radius, maskBitmap, blendType, invert, maskTransform,
            width, height, width, height, tileSize
        )

        if (LOG) {
            chronoAll?.stop()
            chronoAll?.logAll(TAG)
        }
        if (newsource == null) {
            throw EvalException()
        }
        return newsource
    }

    @Throws(EvalException::class)
    private fun checkResult(result: Result) {
        result.throwable?.let { e ->
            if (e is TaskCanceledException) {
                throw e
            }
            Crash.logException(e)
            if (e is EvalException) {
                throw e
            } else {
                throw EvalException()
            }
        }
    }

    /**
     * The vertical pass keeps its output as a GL texture, and that texture id feeds the horizontal
     * pass through the texture-id overload, which releases it after use. Only the second pass
     * produces a bitmap. Both passes get u_Intensity = 400 * radius / inHeight, so radius 25 on a
     * 1000-pixel-high input gives 10.
     */
    @Throws(EvalException::class)
    private fun blurRadius(
        evalContext: EvalContext,
        current: Bitmap,
        radius: Float,
        inWidth: Int,
        inHeight: Int,
        outWidth: Int,
        outHeight: Int,
        tileSize: Int
    ): Bitmap {
        val program1 = prepareProgram(
            evalContext, "blur_quasi_gaussian_v", uidV,
            current, 400f * radius / inHeight,
            inWidth, inHeight,
            outWidth, outHeight
        )
        val r1 = GLFrameBufferWorker.runProgram3(
            evalContext.task,
            hashCode().toString(),
            program1, outWidth, outHeight, tileSize,
            RunMode.TEXTURE
        ).apply {
            checkResult(this)
        }

        val program2 = prepareProgram(
            evalContext, "blur_quasi_gaussian_h", uidH,
            r1.texId, 400f * radius / inHeight,
            inWidth, inHeight,
            outWidth, outHeight
        )
        val r2 = GLFrameBufferWorker.runProgram3(
            evalContext.task,
            hashCode().toString(),
            program2, outWidth, outHeight, tileSize,
            RunMode.BITMAP
        ).apply {
            checkResult(this)
        }
        return r2.bitmap
    }

    /**
     * Used when the input already lives in a GL texture, such as the first blur pass's output.
     */
    fun prepareProgram(
        evalContext: EvalContext,
        prog: String,
        uid: Long,
        textureId: Int,
        intensity: Float, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int
    ): DefaultProgram {
        // The shader source is supplied as a lambda that reads the file named by prog.
        val program = DefaultProgram(
            { getProgramStringFromFile(evalContext, prog) }
        )
        program.setUid(uid)
        program.add(
            "u_outDim", GLFrameBufferWorker.FLOAT2,
            floatArrayOf(outWidth.toFloat(), outHeight.toFloat())
        )
        // A view transform with no offset, scale 1 and no rotation.
        program.add("u_ViewTransform", GLFrameBufferWorker.MATRIX3, getTransform(0f, 0f, 1f, 0f).array)
        val outAspectRatio = outWidth.toFloat() / outHeight
        // the in-memory texture is released once the program has used it
        program.addInMemTextureWithDeleteAfterUse(
            0, textureId,
            getFitTransform(inWidth.toFloat() / inHeight, outAspectRatio, 0.0f, 0.0f, 1f, 0f).array,
            outWidth, outHeight
        )
        program.add("u_AspectRatio", GLFrameBufferWorker.FLOAT1, outAspectRatio)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        return program
    }

    /**
     * Takes a bitmap input and binds it to texture unit 0 only when non-null; it also sets
     * u_Intensity, which the blur passes need.
     */
    fun prepareProgram(
        evalContext: EvalContext,
        prog: String,
        uid: Long,
        current: Bitmap?,
        intensity: Float, inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int
    ): DefaultProgram {
        val program = DefaultProgram(
            { getProgramStringFromFile(evalContext, prog) }
        )
        program.setUid(uid)
        program.add(
            "u_outDim", GLFrameBufferWorker.FLOAT2,
            floatArrayOf(outWidth.toFloat(), outHeight.toFloat())
        )
        program.add("u_ViewTransform", GLFrameBufferWorker.MATRIX3, getTransform(0f, 0f, 1f, 0f).array)
        val inAspectRatio = inWidth.toFloat() / inHeight
        val outAspectRatio = outWidth.toFloat() / outHeight
        if (current != null) {
            // The fit transform maps the input aspect ratio onto the output's with no offset,
            // scale change or rotation.
            program.addTexture(
                0, current,
                getFitTransform(inAspectRatio, outAspectRatio, 0.0f, 0.0f, 1f, 0f).array
            )
        }
        program.add("u_AspectRatio", GLFrameBufferWorker.FLOAT1, outAspectRatio)
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, intensity)
        return program
    }

    /**
     * Same as the bitmap overload but without u_Intensity; adjust uses it for both colour passes.
     */
    fun prepareProgram(
        evalContext: EvalContext,
        prog: String,
        uid: Long,
        current: Bitmap?,
        inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int
    ): DefaultProgram {
        val program = DefaultProgram(
            { getProgramStringFromFile(evalContext, prog) }
        )
        program.setUid(uid)
        program.add(
            "u_outDim", GLFrameBufferWorker.FLOAT2,
            floatArrayOf(outWidth.toFloat(), outHeight.toFloat())
        )
        program.add("u_ViewTransform", GLFrameBufferWorker.MATRIX3, getTransform(0f, 0f, 1f, 0f).array)
        val inAspectRatio = inWidth.toFloat() / inHeight
        val outAspectRatio = outWidth.toFloat() / outHeight
        if (current != null) {
            program.addTexture(
                0, current,
                getFitTransform(inAspectRatio, outAspectRatio, 0.0f, 0.0f, 1f, 0f).array
            )
        }
        program.add("u_AspectRatio", GLFrameBufferWorker.FLOAT1, outAspectRatio)
        return program
    }
}
