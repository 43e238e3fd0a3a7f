/*
 * Wraps the glitch_color_iridize shader as a per-pixel GL filter that can read an optional second
 * image. completeProgram sends balance, intensity, mode and mode2 as float uniforms. When a
 * source2 bitmap is present, it binds that bitmap to texture unit 1 with a transform that fits its
 * aspect ratio to the output's. Otherwise it sends an all-zero u_Tex1Transform matrix. The three
 * create overloads differ only in whether source2 is supplied and whether mode and mode2 are fixed
 * at 300.
 */
package com.bravotec.paplib.filter.glitch

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class Iridize : ImagePerPixelTransformGL() {
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram,
                                 args: HashMap<String, Value>,
                                 outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        program.add("u_Balance", GLFrameBufferWorker.FLOAT1, getFloat("balance", args, 0f))
        // Unlike the other uniforms, intensity falls back to getDefaultIntensity() rather than 0.
        program.add("u_Intensity", GLFrameBufferWorker.FLOAT1, getFloat("intensity", args, getDefaultIntensity()))
        program.add("u_Mode", GLFrameBufferWorker.FLOAT1, getFloat("mode", args, 0f))
        program.add("u_Mode2", GLFrameBufferWorker.FLOAT1, getFloat("mode2", args, 0f))

        // second source goes to texture unit 1
        val source2Bmp = getBitmap("source2", args, null)
        if (source2Bmp != null) {
            // Aspect ratios are width over height. For example, a 1920x1080 source2 gives about
            // 1.78 and a 1000x500 output gives 2.0, and getFitTransform receives these two ratios.
            val source2Ar: Float = source2Bmp.width.toFloat() / source2Bmp.height
            program.addTexture(1, source2Bmp, ImageTransformGL.getFitTransform(source2Ar, outWidth / outHeight, 0f, 0f, 1f, 0f).array)
        } else {
            // no second source: zero 3x3 texture transform
            program.add("u_Tex1Transform", GLFrameBufferWorker.MATRIX3, floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        }
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    override fun getProgramFileName(): String {
        return "glitch_color_iridize";
    }

    override fun getName(): String {
        return "glitch_color_iridize"
    }

    override fun copy(): Filter {
        val o = Iridize()
        copyChildren(o)
        return o
    }

    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    companion object {
        internal var uid = GLUtilities.generateUid()

        val TAG : String = Iridize::class.java.toString()

        @JvmStatic
        fun create(source: Filter?, intensity : Float, balance : Float): Filter {
            val f = Iridize()
            f.setArg("source", source)
            f.setArg("intensity", intensity)
            f.setArg("balance", balance)
            f.setArg("mode", 300f)
            f.setArg("mode2" ,300f)
            f.initLocusFields()
            return f
        }

        @JvmStatic
        fun create(source: Filter?, source2: Filter?, intensity : Float, balance : Float): Filter {
            val f = Iridize()
            f.setArg("source", source)
            f.setArg("source2", source2)
            f.setArg("intensity", intensity)
            f.setArg("balance", balance)
            f.setArg("mode", 300f)
            f.setArg("mode2" ,300f)
            f.initLocusFields()
            return f
        }

        @JvmStatic
        fun create(source: Filter?, source2: Filter?, intensity: Float, balance: Float, mode: Float, mode2: Float): Filter {
            val f = Iridize()
            f.setArg("source", source)
            f.setArg("source2", source2)
            f.setArg("intensity", intensity)
            f.setArg("balance", balance)
            f.setArg("mode", mode)
            f.setArg("mode2" ,mode2)
            f.initLocusFields()
            return f
        }
    }
}
