/*
 * Configures the "art_hex_radial_interpolate" GL program, which renders its source through
 * ImageGeomTransformGL and asks for an inverse model transform. completeProgram converts a
 * perspective angle into a tangent, keeps axial symmetry switched on and forwards the count.
 * create sets up identity view and texture transforms and a model scale chosen by the caller.
 */
package com.bravotec.paplib.filter.art

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

import kotlin.jvm.JvmStatic

class HexRadialInterpolate : ImageGeomTransformGL() {

    override fun copy(): Filter {
        val result = HexRadialInterpolate()
        copyChildren(result)
        return result
    }

    /**
     * Every instance returns the same companion uid, whatever the arguments.
     */
    override fun getProgramUid(args: HashMap<String, Value>): Long = uid

    override fun getProgramFileName(): String = "art_hex_radial_interpolate"

    override fun getName(): String = "art_hex_radial_interpolate"

    override fun supplyInverseModelTransform(): Boolean = true

    @Throws(EvalException::class)
    override fun completeProgram(program: GLFrameBufferWorker.DefaultProgram, args: HashMap<String, Value>, outWidth: Float, outHeight: Float, evalContext: EvalContext) {

        // The perspective argument is subtracted from a right angle in radians and the tangent of
        // the result is taken. An input of 0 gives tan(π/2), a huge value, π/4 gives 1, and inputs
        // close to π/2 give values near 0.
        val radians = Math.PI / 2 - getFloat("perspective", args, 0f)
        val perspective = Math.tan(radians).toFloat()
        // read but not passed to the shader
        val regularity = getFloat("regularity", args, 100f)
        val roundedness = getFloat("roundedness", args, 0f)

        // Always 1, so this filter never turns off the shader's axial-symmetry switch.
        program.add("u_AxialSym", GLFrameBufferWorker.INT1, 1)
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, perspective)
        // count falls back to 1 when it is absent.
        program.add("u_Count", GLFrameBufferWorker.FLOAT1, getFloat("count", args, 1f))
    }

    companion object {
        internal var uid = GLUtilities.generateUid()
        val TAG = HexRadialInterpolate::class.java.toString()

        /**
         * This factory sets no perspective argument, so the filter sends the tangent of π/2 until
         * perspective is assigned. Model scale is the only transform setting that is not identity.
         */
        @JvmStatic
        fun create(source: Filter?,
                   count: Float,
                   scale: Float): Filter {

            val result = HexRadialInterpolate()
            result.setArg("source", source)
            result.setArg("count", count)

            result.setArg("view_x", 0f)
            result.setArg("view_y", 0f)
            result.setArg("view_angle", 0f)
            result.setArg("view_scale", 1f)

            result.setArg("model_x", 0f)
            result.setArg("model_y", 0f)
            result.setArg("model_angle", 0f)
            result.setArg("model_scale", scale)

            result.setArg("tex_x", 0f)
            result.setArg("tex_y", 0f)
            result.setArg("tex_angle", 0f)
            result.setArg("tex_scale", 1f)

            result.initLocusFields()

            return result
        }
    }
}
