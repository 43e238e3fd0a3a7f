/*
 * Builds the color-adjustment filter: user values on a roughly -100..100 scale are turned into
 * shader uniforms, the shader runs in one or two GL passes, and an optional blur is applied to the
 * resulting bitmap afterwards. When blur_vignetting is above zero, the pass handler runs a
 * "color_blurv" pass first and a "color_adjustments" pass second; otherwise only the
 * "color_adjustments" pass runs. The handler keeps the pass counter and the cached blur-vignetting
 * value between calls, so passReady must come before the program calls of each pass.
 */
package com.bravotec.paplib.filter.color

import android.graphics.Bitmap
import com.bravotec.paplib.engine.Task
import com.bravotec.paplib.filter.Constant
import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.Bitmaps
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.io.IOException
import java.util.HashMap
import kotlin.jvm.JvmStatic

class ColorAdjustGL2() : ImageGeomTransformGL() {
    override fun getProgramFileName(): String
        = "color_adjustments"

    override fun getName(): String
        = "color_adjust_gl"

    override fun getProgramUid(args: HashMap<String, Value>): Long = ColorAdjustGL2.uid

    override fun supplyInverseModelTransform(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        // Brightness is scaled from a percentage to a fraction, so 25 becomes 0.25.
        program.add(
            "u_Brightness", GLFrameBufferWorker.FLOAT1,
            getFloat("brightness", args, 0f) / 100f
        )
        // Negative saturation maps linearly onto 0..1 (-50 gives 0.5, -100 gives 0). Positive
        // saturation grows quadratically above 1 (50 gives 2500/1000+1 = 3.5, 100 gives 11). Zero
        // gives exactly 1 on both branches.
        var s = getFloat("saturation", args, 0f)
        if (s < 0f) {
            s = (s + 100f) / 100f
        } else {
            s = (s * s) / 1000 + 1f
        }
        program.add("u_Saturation", GLFrameBufferWorker.FLOAT1, s)
        // Contrast uses the same two-branch mapping as saturation, so -100 gives 0, 0 gives 1 and
        // 100 gives 11.
        val c = getFloat("contrast", args, 0f)
        program.add(
            "u_Contrast", GLFrameBufferWorker.FLOAT1,
            if (c < 0f) (c + 100f) / 100f else (c * c / 1000 + 1f)
        )
        // Hue is passed unscaled, in the units the caller supplied.
        program.add("u_HueShift", GLFrameBufferWorker.FLOAT1, getFloat("hue", args, 0f))

        program.add(
            "u_Vignetting", GLFrameBufferWorker.FLOAT1,
            getFloat("vignetting", args, 0f) / 100f
        )
        // Clamped to 100 before dividing, so the uniform never exceeds 1. The pass handler uses
        // the same clamp, so both see the same value.
        program.add(
            "u_BlurVignetting", GLFrameBufferWorker.FLOAT1,
            Math.min(getFloat("blur_vignetting", args, 0f), 100f) / 100f
        )
        getFloat("x", args, 0f)
        getFloat("y", args, 0f)
        val blur = getFloat("blur", args, 0f).coerceAtMost(100f)
    }

    override fun isIntensityBlendable(): Boolean = true;

    override fun copy(): Filter {
        val res = ColorAdjustGL2()
        copyChildren(res)
        return res
    }

    @Throws(EvalException::class)
    override fun postProcess(task: Task?, source: Bitmap?, args: HashMap<String, Value>, evalContext: EvalContext): Bitmap? {
        if(source==null) return null;
        // blur the image now
        val blur = getFloat("blur", args, 0f).coerceAtMost(100f)
        if(blur>0f) {
            // (width + height) / 4 is integer division before the float math. For 1000x800 it
            // gives 450, so blur 50 yields a radius of 450*2500*0.0001 = 112.5 and blur 100 yields
            // 450.
            val blurRadius = (source.width + source.height) / 4 * blur * blur * 0.0001f
            return Bitmaps.rsAndResizeBlur(
                source, blurRadius
            )
        }
        return source
    }

    override fun getPassHandler(): MultiPassHandler {
        return object : MultiPassHandler() {
            /**
             * Cached at pass 0 and kept for later passes; it decides both the pass count and which
             * shader and uid each pass gets.
             */
            var blurVignetting = 0f

            @Throws(EvalException::class)
            override fun passReady(args: HashMap<String, Value>): Boolean {
                if(pass == 0) {
                    blurVignetting = Math.min(getFloat("blur_vignetting", args, 0f), 100f) / 100f;
                }
                // With no blur vignetting only pass 0 runs; otherwise passes 0 and 1 run, and
                // passReady returns false after that.
                if(blurVignetting == 0f) {
                    return pass == 0
                } else {
                    return pass <= 1
                }
            }

            override fun getProgramString(
                args: HashMap<String, Value>,
                evalContext: EvalContext
            ): String? {
                // Only pass 0 with blur vignetting loads "color_blurv"; every other pass loads
                // "color_adjustments", looked up by name among the raw resources.
                val programStream = if(blurVignetting == 0f || pass != 0) {
                    evalContext.context.resources.openRawResource(
                        evalContext.context.resources.getIdentifier(
                            "color_adjustments", "raw", evalContext.context.packageName
                        )
                    )
                } else {
                    evalContext.context.resources.openRawResource(
                        evalContext.context.resources.getIdentifier(
                            "color_blurv", "raw", evalContext.context.packageName
                        )
                    )
                }
                try {
                    return GLUtilities.getCodeFromInputStream(programStream, evalContext)
                } catch (e: IOException) {
                    // An IOException from reading the shader becomes an unchecked RuntimeException
                    // that names this filter.
                    throw RuntimeException("Could not load shader program for ${this@ColorAdjustGL2.name}")
                }
            }

            override fun getProgramUid(args: HashMap<String, Value>): Long {
                // Pairs each shader with its own uid: uid2 only in the case where getProgramString
                // loads "color_blurv".
                return if(blurVignetting == 0f || pass == 1) {return ColorAdjustGL2.uid} else {return ColorAdjustGL2.uid2}
            }

            override fun endPass(args: HashMap<String, Value>) {
                // Must be called once after each pass, or passReady keeps seeing the same pass
                // number.
                pass++;
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(
            source: Filter?,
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
            // Each value is wrapped in a Constant. Model scale is fixed at 1 and tx/ty set the
            // model offset.
            val res = ColorAdjustGL2();
            res.setArg("source", source)
            res.setArg("model_scale", Constant(1f))
            res.setArg("model_x", Constant(tx))
            res.setArg("model_y", Constant(ty))
            res.setArg("brightness", Constant(brightness))
            res.setArg("contrast", Constant(contrast))
            res.setArg("saturation", Constant(saturation))
            res.setArg("hue", Constant(hue))
            res.setArg("vignetting", Constant(vignetting))
            res.setArg("blur_vignetting", Constant(blurVignetting))
            res.setArg("blur", Constant(blur))
            return res;
        }

        val TAG = ColorAdjustGL2::class.java.toString()
        /**
         * Generated once when the companion is initialised, so every instance of this filter
         * shares the same two ids.
         */
        internal var uid = GLUtilities.generateUid()
        internal var uid2 = GLUtilities.generateUid()
    }
}
