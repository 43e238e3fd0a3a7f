/*
 * Passes two colors and two position-and-scale transforms, plus dampening and blur values, as
 * uniforms to a per-pixel GL program. create stores its parameters as named args. completeProgram
 * later reads the same names back with defaults and adds each to the program. The arg keys used in
 * both places must match, or the defaults apply instead.
 */
package com.bravotec.paplib.filter.color

import com.bravotec.paplib.filter.EvalContext
import android.graphics.Color
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImagePerPixelTransformGL
import com.bravotec.paplib.filter.ImageTransformGL
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

class ColorOffsetGL : ImagePerPixelTransformGL() {

    override fun getProgramFileName() = "glitch_rgb_2color_offset"

    override fun getName() = "color_offset_gl"

    /**
     * Every instance returns the same companion uid, whatever the args.
     */
    override fun getProgramUid(args: HashMap<String, Value>) = uid

    override fun isIntensityBlendable(): Boolean = true

    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        // The "vignetting" arg feeds u_Dampening, defaulting to 100 when the arg is absent.
        program.add("u_Dampening", GLFrameBufferWorker.FLOAT1, Filter.getFloat("vignetting", args, 100.0f))

        program.add("u_Blur", GLFrameBufferWorker.FLOAT1, Filter.getFloat("blur", args, 100.0f))

        // Missing colors fall back to Color.GRAY, and colorToFloat4 turns the packed int into four
        // floats.
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color1", args, Color.GRAY)))

        program.add("u_Color2", GLFrameBufferWorker.FLOAT4, colorToFloat4(Filter.getInt("color2", args, Color.GRAY)))

        // The transform from x1, y1 and scale1 (defaults 0, 0, 1) is inverted before its array is
        // uploaded as a 3x3 matrix.
        program.add("u_ModelTransform1", GLFrameBufferWorker.MATRIX3,
                ImageTransformGL.inverse(ImageTransformGL.getTransform(
                        Filter.getFloat("x1", args, 0.0f),
                        Filter.getFloat("y1", args, 0.0f),
                        Filter.getFloat("scale1", args, 1.0f),
                        0f
                )).array)
        program.add("u_ModelTransform2", GLFrameBufferWorker.MATRIX3,
                ImageTransformGL.inverse(ImageTransformGL.getTransform(
                        Filter.getFloat("x2", args, 0.0f),
                        Filter.getFloat("y2", args, 0.0f),
                        Filter.getFloat("scale2", args, 1.0f),
                        0f
                )).array)
    }

    override fun copy(): Filter {
        val cp = ColorOffsetGL()
        copyChildren(cp)
        return cp
    }

    companion object {

        val TAG = ColorOffsetGL::class.java.toString()

        /**
         * Generated once, when the companion is initialised, and shared by all instances.
         */
        internal var uid: Long = GLUtilities.generateUid()

        @JvmStatic
        fun create(source: Filter?, vignetting: Float, color1 : Int, color2: Int, x1: Float, y1: Float, scale1: Float, x2: Float, y2: Float, scale2: Float): Filter? {
            val gl = ColorOffsetGL()
            gl.setArg("source", source)
            // create always sets blur to 0.0, so the default of 100 read in completeProgram
            // applies only when blur was never set.
            gl.setArg("blur", 0.0)
            gl.setArg("vignetting", vignetting)
            gl.setArg("x1", x1)
            gl.setArg("y1", y1)
            gl.setArg("scale1", scale1)
            gl.setArg("color1", color1)
            gl.setArg("x2", x2)
            gl.setArg("y2", y2)
            gl.setArg("scale2", scale2)
            gl.setArg("color2", color2)
            return gl
        }

    }
}
