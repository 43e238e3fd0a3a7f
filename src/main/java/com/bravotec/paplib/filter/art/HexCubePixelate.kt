/*
 * Configures a GL image filter over a source. create stores colour, thickness, brightness,
 * saturation and pixelation, plus view, model and texture transforms. completeProgram reads those
 * keys back with defaults and uploads them as shader uniforms. All instances share one class-wide
 * program uid, and copy rebuilds a filter through copyChildren.
 */
package com.bravotec.paplib.filter.art

import com.bravotec.paplib.filter.EvalContext
import com.bravotec.paplib.filter.EvalException
import com.bravotec.paplib.filter.Filter
import com.bravotec.paplib.filter.ImageGeomTransformGL
import com.bravotec.paplib.filter.Value
import com.bravotec.paplib.filter.colorToFloat4
import com.bravotec.util.GLFrameBufferWorker
import com.bravotec.util.GLUtilities

import java.util.HashMap

class HexCubePixelate : ImageGeomTransformGL() {
    companion object {

        val TAG = HexCubePixelate::class.java.toString()

        internal var uid = GLUtilities.generateUid()

        @JvmStatic
        fun create(
            source: Filter,
            scale: Float,
            thickness: Float,
            pixelate: Float,
            color: Int,
            brightness: Float
        ): Filter {
            // The view and texture transforms start at offset 0, angle 0 and scale 1. The model
            // transform has zero offset and angle, but its scale is the caller's scale.
            // initLocusFields runs only after all of these are set.
            val filter = HexCubePixelate()
            filter.setArg("source", source)
            filter.setArg("color1", color)
            filter.setArg("thickness", thickness)
            filter.setArg("brightness", brightness)
            filter.setArg("saturation", 1f)
            filter.setArg("lowres_color_bleed", pixelate)
            filter.setArg("view_x", 0f)
            filter.setArg("view_y", 0f)
            filter.setArg("view_angle", 0f)
            filter.setArg("view_scale", 1f)
            filter.setArg("model_x", 0f)
            filter.setArg("model_y", 0f)
            filter.setArg("model_angle", 0f)
            filter.setArg("model_scale", scale)
            filter.setArg("tex_x", 0f)
            filter.setArg("tex_y", 0f)
            filter.setArg("tex_angle", 0f)
            filter.setArg("tex_scale", 1f)
            filter.initLocusFields()
            return filter
        }

    }

    override fun supplyInverseModelTransform(): Boolean = true

    override fun getName(): String = "art_hexcube_pixelate"
    override fun getProgramFileName(): String = "art_hexcube_pixelate"
    override fun getProgramUid(args: HashMap<String, Value>): Long {
        return uid
    }

    @Throws(EvalException::class)
    override fun completeProgram(
        program: GLFrameBufferWorker.DefaultProgram,
        args: HashMap<String, Value>,
        outWidth: Float,
        outHeight: Float,
        evalContext: EvalContext
    ) {
        val persp = getFloat("perspective", args, 0f)
        // perspective is taken in radians and replaced by its cotangent, tan(π/2 − persp). An
        // input of 0.785 (about π/4) gives about 1. The default 0 gives a very large finite value
        // rather than an error.
        val tanPersp = Math.tan(Math.PI * 0.5 - persp).toFloat()
        val regularity = getFloat("regularity", args, 100f)
        val roundedness = getFloat("roundedness", args, 0f)

        // u_AxialSym is 1 for this filter whatever the args hold.
        program.add("u_AxialSym", GLFrameBufferWorker.INT1, 1)
        program.add("u_Perspective", GLFrameBufferWorker.FLOAT1, tanPersp)
        program.add("u_Thickness", GLFrameBufferWorker.FLOAT1, getFloat("thickness", args, 1f))
        program.add("u_Brightness", GLFrameBufferWorker.FLOAT1, getFloat("brightness", args, 0f))
        program.add("u_Saturation", GLFrameBufferWorker.FLOAT1, getFloat("saturation", args, 1f))
        // The lowres_color_bleed key, filled from create's pixelate parameter, reaches the shader
        // as u_Pixelate.
        program.add("u_Pixelate", GLFrameBufferWorker.FLOAT1, getFloat("lowres_color_bleed", args, 0f))
        // color1 is stored as a packed int and converted by colorToFloat4 before upload. If the
        // key is absent, the fallback is the int 0xFF000000.
        program.add("u_Color1", GLFrameBufferWorker.FLOAT4, colorToFloat4(getInt("color1", args, -16777216)))
    }

    override fun copy(): Filter {
        val newFilter = HexCubePixelate()
        copyChildren(newFilter)
        return newFilter
    }
}
