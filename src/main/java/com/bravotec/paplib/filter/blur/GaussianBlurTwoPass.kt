/*
 * Runs a quasi-Gaussian blur as two shader passes, loading the vertical and horizontal programs
 * from raw resources through a MultiPassHandler. The factory stores the source and the intensity.
 * passReady caches the intensity on the first pass and blocks every pass when it is zero. The
 * non-pass getProgramFileName and getProgramUid overrides name the vertical program and its uid.
 */
package com.bravotec.paplib.filter.blur

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities
import java.io.IOException
import java.util.HashMap

class GaussianBlurTwoPass : ImageGeomTransformGL() {

    companion object {
        internal var uid = GLUtilities.generateUid()
        /**
         * This second uid is used only for the horizontal pass, so the two programs keep distinct
         * uids.
         */
        internal var uid2 = GLUtilities.generateUid()
        val TAG: String = GaussianBlurTwoPass::class.java.toString()
        @JvmStatic fun create(source: Filter,intensity:Float) : Filter {
            val f = GaussianBlurTwoPass()
            f.setArg("source", source)
            f.setArg("intensity", intensity)
            return f
        }
    }

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, 0f))
    }

    override fun isIntensityBlendable(): Boolean
        = true

    // vertical pass first, then horizontal pass, each with its own program uid
    override fun getPassHandler(): MultiPassHandler
        {
            return object : MultiPassHandler() {
                /**
                 * Cached from args during pass 0 and reused by later passes of this handler.
                 */
                var intensity = 0f

                override fun getProgramString(args: HashMap<String, Value>, evalContext: EvalContext): String {
                    val r = if (pass==0) {
                        // getIdentifier looks up the raw resource by name in the app's package.
                        // Pass 0 loads the vertical shader, and any other pass loads the
                        // horizontal one.
                        evalContext.context.resources.openRawResource(
                                evalContext.context.resources.getIdentifier("blur_quasi_gaussian_v", "raw",
                                        evalContext.context.packageName))
                    } else {
                        evalContext.context.resources.openRawResource(
                                evalContext.context.resources.getIdentifier("blur_quasi_gaussian_h", "raw",
                                        evalContext.context.packageName))
                    }
                    try {
                        return GLUtilities.getCodeFromInputStream(r!!, evalContext)
                    } catch (e: IOException) {
                        // An I/O failure while reading the shader is rethrown unchecked, with the
                        // filter name in the message.
                        throw RuntimeException("Could not load shader program for $name")
                    }
                }

                override fun passReady(args: HashMap<String, Value>): Boolean {
                    if (pass == 0) {
                        intensity = getFloat("intensity", args, 0f)
                    }
                    // Zero intensity makes even pass 0 report not ready, so no blur pass runs.
                    // Otherwise passes 0 and 1 are allowed, and pass 2 returns false.
                    if (intensity==0f) return false
                    return pass <= 1
                }

                override fun getProgramUid(args: HashMap<String, Value>): Long {
                    if (pass==0) return uid
                    return uid2
                }


            }
        }

    override fun getProgramFileName(): String
        = "blur_quasi_gaussian_v"

    override fun copy(): Filter =  GaussianBlurTwoPass().also { copyChildren(it) }

    override fun getName(): String
        = "blur_quasi_gaussian_2pass"

    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

}
