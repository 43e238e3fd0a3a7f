/*
 * Builds a GPU fractal filter on the geometric image transform base, drawn with the shader program
 * file fractal_mandelbrot. The create factories write the model, view and texture transform keys
 * and the fractal settings into the argument map. At render time, completeProgram reads those same
 * keys back, applies its own default to any key that is absent, and passes the values to the
 * program as uniforms. Every instance reports one class-wide uid as its program uid, whatever its
 * arguments.
 */
package com.bravotec.paplib.filter.fractal

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

class MandelbrotGL() : ImageGeomTransformGL() {

    /**
     * Only the instance is created here; copying its arguments is left to copyChildren on the new
     * filter.
     */
    override fun copy(): Filter {
        return MandelbrotGL().also { copyChildren(it) }
    }

    override fun getName(): String {
        return "mandelbrot_gl"
    }

    override fun getProgramFileName(): String {
       return "fractal_mandelbrot"
    }

    /**
     * Arguments never change the uid, so every MandelbrotGL instance maps to the same program.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    /**
     * Reads each fractal argument with a fallback default and pushes it into the program, so its
     * keys must match the ones written by create.
     */
    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {
        val fractalOffsetX = Filter.getFloat("offset_x", args, 0.0f)
        val fractalOffsetY = Filter.getFloat("offset_y", args, 0.0f)
        // An absent count becomes 2, and other values are clamped, so 20000 becomes 10000 and -5
        // becomes 0.
        val count = Filter.getInt("count", args, 2).coerceIn(0, 10000)
        val intensity = Filter.getFloat("intensity", args, 0.0f)
        val power = Filter.getFloat("POWER", args, 2f)
        val offset = Filter.getFloat("offset", args, 0.0f)
        val transition = Filter.getFloat("transition", args, 0.0f)
        val perspective = Filter.getFloat("perspective", args, 0.0f)
        // Tilt angle measured from the vertical; the shader receives its tangent
        val phi = Math.PI / 2.0 - perspective

        program.add("u_Offset1d", 0x15, offset)
        // This is always 3, independent of any argument.
        program.add("u_Count", GLFrameBufferWorker.INT1, 3)
        program.add("u_Iterations", GLFrameBufferWorker.INT1, count)
        program.add("u_Intensity", 0x15, intensity)
        program.add("u_Offset", 0x16, floatArrayOf(fractalOffsetX, fractalOffsetY))
        program.add("u_Power", 0x15, power)
        program.add("u_Julianess", 0x15, transition)
        // Since phi is PI/2 minus perspective, this is the cotangent of perspective: 0.5 gives
        // about 1.83, while the default 0 gives the tangent of nearly PI/2, a very large value.
        program.add("u_Perspective", 0x15, Math.tan(phi).toFloat())
    }

    override fun isIntensityBlendable(): Boolean {
        return true
    }

    /**
     * Besides the parent's pairs, model_scale also counts as linked with either offset_x or
     * offset_y.
     */
    override fun isGeometricallyLinked(argScale: String, argPosition: String): Boolean {
        return super.isGeometricallyLinked(argScale, argPosition) || ("model_scale" == argScale && ("offset_x" == argPosition || "offset_y" == argPosition))
    }

    companion object {
        val TAG = MandelbrotGL::class.java.toString()

        internal var uid: Long = GLUtilities.generateUid()

        /**
         * This is shorthand for the full factory with model position 0,0, power 2, offset 0 and
         * julianess 0.
         */
        fun create(source: Filter, count: Int, iterations: Int, modelScale: Float): Filter {
            return create(source, count, iterations, modelScale, 0f, 0f, 2f, 0f, 0f)
        }

        @JvmStatic
        fun create(source: Filter, count: Int, iterations: Int, modelScale: Float, modelX: Float, modelY: Float, power: Float, offset: Float, julianess: Float): Filter {
            return MandelbrotGL().also {
                it.setArg("source", source)

                // The iterations parameter is stored under the count key, which completeProgram
                // sends as u_Iterations.
                it.setArg("count", iterations)

                it.setArg("intensity", 0.0f)
                it.setArg("POWER", power)
                it.setArg("offset", offset)
                it.setArg("transition", julianess)

                it.setArg("model_x", modelX)
                it.setArg("model_y", modelY)
                it.setArg("model_angle", 0f)
                it.setArg("model_scale", modelScale)

                it.setArg("view_x", 0f)
                it.setArg("view_y", 0f)
                it.setArg("view_angle", 0f)
                it.setArg("view_scale", 1f)

                it.setArg("tex_x", 0f)
                it.setArg("tex_y", 0f)
                it.setArg("tex_angle", 0f)
                it.setArg("tex_scale", 2f)

                it.setArg("offset_x", 0f)
                it.setArg("offset_y", 0f)
                it.setArg("perspective", 0f)
                it.setArg("aspect_ratio", 1f)

            }
        }
    }
}
